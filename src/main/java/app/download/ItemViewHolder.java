/*
 * Bundles public references to the widgets of one item view, such as its icon, text views, check
 * box and progress bar; it has no logic of its own.
 */
package app.download;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortafen.widget.SettingsButtonWidget;

public class ItemViewHolder {

   public ImageView icon;
   public TextView title;
   public TextView subtitle;
   public TextView summary;
   public TextView detail;
   public CheckBox checkBox;
   public ProgressBar progressBar;
   public TextView badge;
   public ImageView arrow;
   public SettingsButtonWidget settingsButton;

}
