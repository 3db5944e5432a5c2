package com.tortafen.naviking3d;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.res2.LayoutIds;

import bindings.KmptRouteFragment;
import bindings.MapGroupServiceAreasBinding;
import bindings.MapGroupServiceAreasLandBinding;
import bindings.UiGpsStatusBinding;
import bindings.UiGpsStatusLandBinding;
import bindings.VrHelpBinding;
import bindings.KeyboardListener;
import bindings.FavoriteItem;
import bindings.RouteState;

/**
 * Maps layout resource ids to their generated binding classes. The view's tag names the resource
 * folder and layout, and that tag picks the portrait or landscape binding.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
   /**
    * Values 1 to 6 are the switch cases in getDataBinder. SparseIntArray returns 0 for a missing
    * key, and 0 means the layout is not handled here. The 6 is only an initial capacity.
    */
   private static final SparseIntArray layoutIds = new SparseIntArray(6);

   public DataBinderMapperImpl() {
   }

   @Override
   public List<DataBinderMapper> collectDependencies() {
      // Layouts that belong to the base adapters library are resolved by that library's own
      // mapper.
      ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
      result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      return result;
   }

   @Override
   public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
      // An unregistered id yields 0, so the method returns null and another mapper can try.
      int localizedLayoutId = layoutIds.get(layoutId);
      if (localizedLayoutId > 0) {
         Object tag = view.getTag();
         // A registered layout inflated without its binding tag fails loudly instead of returning
         // null.
         if (tag == null) {
            throw new RuntimeException("view must have a tag");
         } else {
            switch (localizedLayoutId) {
               case 1:
                  if ("layout/layout_processing_loading_0".equals(tag)) {
                     return new KmptRouteFragment(bindingComponent, view);
                  }

                  throw new IllegalArgumentException("The tag for layout_processing_loading is invalid. Received: " + tag);
               case 2:
                  if ("layout/map_group_service_areas_0".equals(tag)) {
                     return new MapGroupServiceAreasBinding(bindingComponent, view);
                  }

                  // A "layout-land" tag selects the landscape binding class. Tags from any other
                  // folder throw.
                  if ("layout-land/map_group_service_areas_0".equals(tag)) {
                     return new MapGroupServiceAreasLandBinding(bindingComponent, view);
                  }

                  throw new IllegalArgumentException("The tag for map_group_service_areas is invalid. Received: " + tag);
               case 3:
                  if ("layout/ui_gps_status_0".equals(tag)) {
                     return new UiGpsStatusBinding(bindingComponent, view);
                  }

                  if ("layout-land/ui_gps_status_0".equals(tag)) {
                     return new UiGpsStatusLandBinding(bindingComponent, view);
                  }

                  throw new IllegalArgumentException("The tag for ui_gps_status is invalid. Received: " + tag);
               case 4:
                  if ("layout/vr_help_0".equals(tag)) {
                     return new VrHelpBinding(bindingComponent, view);
                  }

                  throw new IllegalArgumentException("The tag for vr_help is invalid. Received: " + tag);
               case 5:
                  if ("layout/vr_intro_0".equals(tag)) {
                     return new KeyboardListener(bindingComponent, view);
                  }

                  throw new IllegalArgumentException("The tag for vr_intro is invalid. Received: " + tag);
               case 6:
                  if ("layout/vr_main_0".equals(tag)) {
                     return new FavoriteItem(bindingComponent, view);
                  }

                  if ("layout-land/vr_main_0".equals(tag)) {
                     return new RouteState(bindingComponent, view);
                  }

                  throw new IllegalArgumentException("The tag for vr_main is invalid. Received: " + tag);
               default:
                  return null;
            }
         }
      } else {
         return null;
      }
   }

   @Override
   public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
      // This is the multi-root variant. It only checks the first view's tag. None of these layouts
      // has several roots, so it always returns null.
      if (views != null && views.length != 0) {
         int localizedLayoutId = layoutIds.get(layoutId);
         if (localizedLayoutId > 0) {
            Object tag = views[0].getTag();
            if (tag == null) {
               throw new RuntimeException("view must have a tag");
            }
         }

         return null;
      } else {
         return null;
      }
   }

   static {
      // These numbers must match the switch cases above. Adding a layout needs a new entry here
      // and a new case there.
      layoutIds.put(LayoutIds.layout_processing_loading, 1);
      layoutIds.put(LayoutIds.map_group_service_areas, 2);
      layoutIds.put(LayoutIds.ui_gps_status, 3);
      layoutIds.put(LayoutIds.vr_help, 4);
      layoutIds.put(LayoutIds.vr_intro, 5);
      layoutIds.put(LayoutIds.vr_main, 6);
   }
}
