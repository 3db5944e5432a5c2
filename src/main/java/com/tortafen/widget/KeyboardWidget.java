/*
 * Custom on-screen keyboard view that swaps between key layouts, one per InputMethod value, and
 * reports key presses to an ActionCallbacks listener. switchInputMethod is the central path. It
 * removes the current key layout and inflates the one chosen by layoutResFor. It then binds click
 * handlers over the new layout's rows, looks up the side bar and side buttons again, and restyles
 * them for the new mode. Button presses go through onButtonClick: untagged buttons send their text
 * through onInput, and tagged ones are matched against string resources to fire a callback or
 * switch mode. The inputMethod field is shared state read by styling and query methods, and the
 * listener has to be set before any key press reaches it.
 */
package com.tortafen.widget;

import app.res2.ColorIds;
import app.res2.DimenIds;
import app.res2.DrawableRes;
import app.res2.IntegerRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.util.SettingsStore;
import app.res.DrawableIds;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tortafen.api.utility.UtilityApi;

/**
 * Each key layout is placed at 0,0 filling the widget, on top of the container inflated in setup.
 */
public class KeyboardWidget extends AbsoluteLayout {
	/**
	 * ADDRESS_NUMBER and ADDRESS_NUMBER_ONLY share one layout resource and differ only in how
	 * setView and styleButton style it.
	 */
	public enum InputMethod {
		QUICK_PING_IN,
		QUICK_PING_IN_WITH_NUMBER,
		QUICK_PING_IN_WITH_CROSSROAD,
		ENGLISH,
		ADDRESS_NUMBER,
		ADDRESS_NUMBER_ONLY,
		SYMBOL
	}

	/**
	 * Context from construction; setView reads colors and settings through it, and getTextSize
	 * casts it to Activity.
	 */
	Context context;
	/**
	 * Receives input and key callbacks; null until setKeyboardPressedListener is called, and the
	 * handlers call it without a null check.
	 */
	ActionCallbacks keyboardListener;
	/**
	 * Key layout currently attached; replaced on each switchInputMethod.
	 */
	LinearLayout keyboardLayout;
	/**
	 * These side views are looked up again by findViews after each layout switch.
	 */
	LinearLayout sideBar;
	AutofitButton leftButton;
	AutofitButton rightButton;
	AutofitButton languageButton;
	/**
	 * Mode set by the last switchInputMethod; null only before the first one.
	 */
	InputMethod inputMethod;

	public KeyboardWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup( context );
	}

	/**
	 * Inflates without a parent, so the caller sets layout params and adds the view; the id
	 * argument is not used.
	 */
	private LinearLayout inflateLayout( InputMethod id, int layout ){
		return (LinearLayout) View.inflate(getContext(), layout, null);
	}

	/**
	 * A null id falls back to the quick-ping layout, and both address modes map to the same layout
	 * resource.
	 */
	private int layoutResFor( InputMethod id ) {
		if( id == null ) {
			return LayoutIds.keyboard_quick_ping_in;
		}

		int layout = 0;
		switch (id) {
			case QUICK_PING_IN:
				layout = LayoutIds.keyboard_quick_ping_in;
				break;
			case QUICK_PING_IN_WITH_NUMBER:
				layout = LayoutIds.keyboard_quick_ping_in_number;
				break;
			case QUICK_PING_IN_WITH_CROSSROAD:
				layout = LayoutIds.keyboard_quick_ping_in_crossroad;
				break;
			case ENGLISH:
				layout = LayoutIds.keyboard_english;
				break;
			case ADDRESS_NUMBER:
				layout = LayoutIds.keyboard_address_number;
				break;
			case ADDRESS_NUMBER_ONLY:
				layout = LayoutIds.keyboard_address_number;
				break;
			case SYMBOL:
				layout = LayoutIds.keyboard_symbol;
				break;
		}
		return layout;
	}

	/**
	 * Order matters: inputMethod is set before setButtonClickEvent so styleButton sizes the delete
	 * icon for the new mode, and findViews runs before setView because setView styles the views
	 * just looked up.
	 */
	public void switchInputMethod( InputMethod id ) {
		// Removing the previous layout first keeps one key layout attached at a time.
		if( keyboardLayout != null )
			removeView(keyboardLayout);

		int layout = layoutResFor( id );

		inputMethod = id;
		keyboardLayout = inflateLayout( id, layout );
		keyboardLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
		addView(keyboardLayout);

		setButtonClickEvent( keyboardLayout );
		findViews();
		setView(id);
	}

	public void showDefaultInput () {
		InputMethod id = InputMethod.QUICK_PING_IN;
		switchInputMethod(id);
	}

	public void showNumberInput () {
		InputMethod id = InputMethod.QUICK_PING_IN_WITH_NUMBER;
		switchInputMethod( id );
	}

	/**
	 * Inflates the outer keyboard_widget layout into this view, then shows the quick-ping layout;
	 * the constructor calls this.
	 */
	public void setup(Context context) {
		this.context = context;
		View.inflate(context, LayoutIds.keyboard_widget, this);

		showDefaultInput();
	}

	boolean isDeleteKey(String tag) {
		return matchesString(tag, ResourceIds2.key_delete);
	}

	boolean isEnterKey(String tag) {
		return matchesString(tag, ResourceIds2.key_enter);
	}

	boolean isAddressKey(String tag) {
		return matchesString(tag, ResourceIds2.key_address);
	}

	boolean isShiftKey(String tag) {
		return matchesString(tag, ResourceIds2.key_shift);
	}

	boolean isLanguageKey(String tag) {
		return matchesString(tag, ResourceIds2.key_language);
	}

	boolean isQuickPingKey (String tag) {
		return matchesString(tag, ResourceIds2.key_quick_ping);
	}

	boolean isCrossroadKey (String tag) {
		return matchesString(tag, ResourceIds2.key_crossroad);
	}

	boolean isNumberKey(String tag) {
		return matchesString(tag, ResourceIds2.key_number);
	}

	boolean isEnglishKey(String tag) {
		return matchesString(tag, ResourceIds2.key_english);
	}

	boolean isSymbolKey(String tag) {
		return matchesString(tag, ResourceIds2.key_symbol);
	}

	/**
	 * Key identity comes from comparing a button's tag with the text of a string resource; the tag
	 * must be non-null, which callers check first.
	 */
	boolean matchesString(String tag, int symbolResId) {
		return tag.equals(getContext().getString(symbolResId));
	}

	/**
	 * Walks two levels: every direct child of the key layout must be a ViewGroup (a row), and each
	 * row's children are bound by bindChildren.
	 */
	void setButtonClickEvent(ViewGroup src) {
		if (src == null) {
			return;
		}

		ViewGroup viewGroup;
		int childCount;
		int groupCount = src.getChildCount();
		for (int i = 0; i < groupCount; i++) {
			viewGroup = (ViewGroup) src.getChildAt(i);
			childCount = viewGroup.getChildCount();
			bindChildren(viewGroup, childCount);
		}
	}

	/**
	 * Buttons are styled and get a key handler, nested LinearLayouts become mode keys, and other
	 * views are left unbound.
	 */
	void bindChildren(ViewGroup viewGroup, int childCount) {
		for (int j = 0; j < childCount; j++) {
			final View view = viewGroup.getChildAt(j);
			if (view instanceof Button) {
				styleButton(view);
			} else if (view instanceof LinearLayout) {
				bindLinearLayout(view);
			}
		}
	}

	/**
	 * A button tag must be a String, as the cast shows. Delete and Enter get a square icon sized
	 * from the keyboard_icon_size integer read as dp, e.g. 24 on a density of 2.0 gives 48 px. In
	 * ADDRESS_NUMBER_ONLY the delete icon uses a dimension resource instead, already in pixels.
	 */
	void styleButton(View view) {
		Button btn = (Button) view;

		final Object tag = btn.getTag();
		if (tag != null) {
			String tagString = (String) tag;
			if (isDeleteKey(tagString)) {
				float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(IntegerRes.keyboard_icon_size), getResources().getDisplayMetrics());
				// Relies on inputMethod already holding the new mode, which switchInputMethod sets
				// before binding.
				if (inputMethod == InputMethod.ADDRESS_NUMBER_ONLY) {
					textSize = getResources().getDimension(DimenIds.keyboard_address_only_icon_size);
				}

				Drawable drawable = getResources().getDrawable(DrawableRes.ic_keyboard_delete);
				drawable.setBounds(0, 0, (int)textSize, (int)textSize);
				setButtonIcon(btn, drawable);
			}

            if (isEnterKey(tagString)) {
                float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(IntegerRes.keyboard_icon_size), getResources().getDisplayMetrics());
                Drawable drawable = getResources().getDrawable(DrawableRes.ic_keyboard_enter);

                drawable.setBounds(0, 0, (int)textSize, (int)textSize);
                setButtonIcon(btn, drawable);
            }
		}

		// Every button, tagged or not, is routed to onButtonClick.
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onButtonClick(view);
			}
		});
	}

	/**
	 * The row itself acts as a mode key by its tag. Its listener mirrors handleKeyTag with these
	 * differences: Shift/English also calls onError, the number key is ignored in
	 * ADDRESS_NUMBER_ONLY, the language key calls onDismiss, and Enter/Delete do nothing.
	 */
	void bindLinearLayout(View view) {
		LinearLayout btn = (LinearLayout) view;
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Object tag = ((LinearLayout) view).getTag();
				final String tagString = toText(tag);
				if (tagString == null) {
					return;
				}
				if (isShiftKey(tagString) || isEnglishKey(tagString)) {
					keyboardListener.onError();
					switchInputMethod(InputMethod.ENGLISH);
				} else if (isQuickPingKey(tagString)) {
					switchInputMethod(InputMethod.QUICK_PING_IN);
				} else if (isAddressKey(tagString)) {
					switchInputMethod(InputMethod.ADDRESS_NUMBER);
				} else if (isAddressKey(tagString)) {
					switchInputMethod(InputMethod.ADDRESS_NUMBER_ONLY);
				} else if (isSymbolKey(tagString)) {
					switchInputMethod(InputMethod.SYMBOL);
				} else if (isNumberKey(tagString)) {
					// Stays in address-only mode rather than switching to the quick-ping number
					// layout.
					if( getCurrentInputMethod().equals(InputMethod.ADDRESS_NUMBER_ONLY) )
						return;
					switchInputMethod(InputMethod.QUICK_PING_IN_WITH_NUMBER);
				} else if (isLanguageKey(tagString)) {
					keyboardListener.onDismiss();
				} else if (isCrossroadKey(tagString)) {
					switchInputMethod(InputMethod.QUICK_PING_IN_WITH_CROSSROAD);
				}
			}
		});

		// Rows tagged "keyboard_btn_linearlayout" also give each child button its own click handler
		if (btn.getTag() == null) {
			return;
		}

		if (btn.getTag().equals("keyboard_btn_linearlayout")) {
			for (int i = 0; i < btn.getChildCount(); i++) {
				// Every child of such a row must be a Button, or the cast fails.
				Button childBtn = (Button) btn.getChildAt(i);
				childBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						onButtonClick(view);
					}
				});
			}
		}
	}

	/**
	 * Searches this whole widget tree, so the views may sit in the outer layout or in the current
	 * key layout.
	 */
	public void findViews() {
		sideBar = (LinearLayout) this.findViewById(ResourceIds.keyboard_side_bar);
		leftButton = (AutofitButton) this.findViewById(ResourceIds.keyboard_left_button);
		rightButton = (AutofitButton) this.findViewById(ResourceIds.keyboard_right_button);
		languageButton = (AutofitButton) this.findViewById(ResourceIds.keyboard_language_button);
	}

    /**
     * Styles the side bar, the side button text colors and the language label.
     * QUICK_PING_IN_WITH_CROSSROAD returns at once, leaving the last styling in place. Outside
     * address-only mode, the side bar scheme comes from the stored quick-ping preference, not from
     * the mode passed in.
     */
    public void setView(InputMethod inputMethod) {
    	if (inputMethod.equals(InputMethod.QUICK_PING_IN_WITH_CROSSROAD)) {
    		return;
    	} else if (inputMethod.equals(InputMethod.ADDRESS_NUMBER_ONLY)) {
    		// Address-only mode makes the side bar unclickable and uses plain text color on both
    		// side buttons.
    		sideBar.setClickable(false);
    		sideBar.setBackgroundResource(DrawableIds.keyboard_side_bar_disabled);
    		leftButton.setTextColor(context.getResources().getColor(ColorIds.keyboard_text_normal));
    		rightButton.setTextColor(context.getResources().getColor(ColorIds.keyboard_text_normal));
    	} else if (SettingsStore.SearchInputPrefs.isQuickPinInputMethod(this.context)) {
    		sideBar.setBackgroundResource(DrawableIds.keyboard_side_bar_quick_ping);
    		leftButton.setTextColor(context.getResources().getColor(ColorIds.keyboard_text_highlight));
    		rightButton.setTextColor(context.getResources().getColor(ColorIds.keyboard_text_normal));
    	} else {
    		sideBar.setBackgroundResource(DrawableIds.keyboard_side_bar_english);
    		leftButton.setTextColor(context.getResources().getColor(ColorIds.keyboard_text_normal));
    		rightButton.setTextColor(context.getResources().getColor(ColorIds.keyboard_text_highlight));
    		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenIds.keyboard_side_text_size));
    	}

        // Two-part label: the active part is drawn in white and the other in grey.
        switch (inputMethod) {
            case QUICK_PING_IN:
                languageButton.setText(HtmlText.buildText("#ffffff", " 中",
                                "#919191", "/英"));
                break;
            case QUICK_PING_IN_WITH_NUMBER:
                languageButton.setText(HtmlText.buildText("#ffffff", " 中",
                                "#919191", "/數"));
                break;
            case ENGLISH:
                languageButton.setText(HtmlText.buildText("#919191", " 中/",
                                "#ffffff", "英"));
                break;
            case ADDRESS_NUMBER:
                languageButton.setText(HtmlText.buildText("#919191", " 中/",
                                "#ffffff", "數"));
                break;
            case ADDRESS_NUMBER_ONLY:
				// A single grey label, since the language button is disabled in this mode.
				languageButton.setText(HtmlText.makeText("#919191", " 中/數"));
				languageButton.setClickable(false);
				languageButton.setBackgroundResource(DrawableIds.keyboard_language_button_disabled);
				break;
            case SYMBOL:
                languageButton.setText(HtmlText.buildText("#919191", " 中/",
                                "#ffffff", "英"));
                break;
        }
    }

	public void setKeyboardPressedListener(ActionCallbacks listener) {
		keyboardListener = listener;
	}

	/**
	 * Untagged buttons are character keys and commit their text; tagged ones go to handleKeyTag.
	 */
	void onButtonClick(View view) {
		Button btn = ((Button) view);
		TextAutoSizer.attach( btn );

		Object tag = btn.getTag();
		if (tag == null) {
			commitText(btn);
			return;
		}

		handleKeyTag( tag );
	}

	/**
	 * Non-string tags give null from toText and are ignored. Enter calls onShow and Delete calls
	 * onConfirm, while the other tags switch mode. The checks run in the order shown, so the first
	 * match wins.
	 */
	void handleKeyTag( Object tag ) {
		final String tagString = toText(tag);
		if (tagString == null) {
			return;
		}
		if (isEnterKey(tagString)) {
			keyboardListener.onShow();
		} else if (isDeleteKey(tagString)) {
			keyboardListener.onConfirm();
		} else if (isShiftKey(tagString) || isEnglishKey(tagString)) {
			switchInputMethod(InputMethod.ENGLISH);
		} else if (isQuickPingKey(tagString)) {
			switchInputMethod(InputMethod.QUICK_PING_IN);
		} else if (isAddressKey(tagString)) {
			switchInputMethod(InputMethod.ADDRESS_NUMBER);
		} else if (isAddressKey(tagString)) {
			switchInputMethod(InputMethod.ADDRESS_NUMBER_ONLY);
		} else if (isSymbolKey(tagString)) {
			switchInputMethod(InputMethod.SYMBOL);
		} else if (isNumberKey(tagString)) {
			switchInputMethod(InputMethod.QUICK_PING_IN_WITH_NUMBER);
		} else if (isCrossroadKey(tagString)) {
			switchInputMethod(InputMethod.QUICK_PING_IN_WITH_CROSSROAD);
		}
	}

	/**
	 * Prepends one space and covers index 0 to 1 with an ImageSpan, so the icon replaces that
	 * space and the key's text follows it.
	 */
	void setButtonIcon(Button btn, Drawable drawable) {
		// The icon stands before the key's word, which tells the placeholder icons apart.
		SpannableString ss = new SpannableString(" " + btn.getText());
		ImageSpan span = new ImageSpan(drawable);
		ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		btn.setText(ss);
	}

	/**
	 * Outside edit mode the context must be an Activity, since it is cast to one to read display
	 * metrics.
	 */
	public int getTextSize () {
		if( isInEditMode() )
			return 0;

		DisplayMetrics metrics = UtilityApi.getDisplayMetrics((Activity) context);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		height = (int)(height * 0F / 4);
		width = (int)(width / 11F);
		height = (height >= width) ? width : height;

		return (int)(height * 0F);
	}

	/**
	 * Reached from onButtonClick for untagged buttons; a null text sends nothing.
	 */
	public void commitText(Button btn) {
		final String text = toText(btn.getText());
		if (text != null) {
			keyboardListener.onInput(text);
		}
	}

	/**
	 * Converts any CharSequence, spans included, to a plain String and returns null for null or
	 * any other type. As a result, a tag that is not a CharSequence counts as no key.
	 */
	String toText(Object s) {
		String ret = null;
		try {
			if (s instanceof CharSequence) {
				ret = String.valueOf(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * True only for ADDRESS_NUMBER; ADDRESS_NUMBER_ONLY does not count.
	 */
	public boolean isAddressMode() {
		return inputMethod == InputMethod.ADDRESS_NUMBER;
	}

	/**
	 * Symbol mode counts as English mode.
	 */
	public boolean isEnglishMode() {
		return inputMethod == InputMethod.ENGLISH || inputMethod == InputMethod.SYMBOL;
	}

	public InputMethod getCurrentInputMethod() {
		return inputMethod;
	}

   	/**
   	 * Builds colored labels by wrapping each part in an HTML font tag and parsing the result with
   	 * Html.fromHtml.
   	 */
   	static abstract class HtmlText {
        public static Spanned makeText (String color, String text) {
            return buildText(color, text, null, null);
        }

        /**
         * The second run is added when either its color or its text is non-null, so makeText,
         * passing both as null, yields one colored run. Text is inserted as is, so any markup
         * characters in it are parsed as HTML.
         */
        public static Spanned buildText (String color_1, String text_1, String color_2, String text_2) {
            String html = wrapColor(color_1, text_1);
            if (color_2 != null || text_2 != null)  {
                html += wrapColor(color_2, text_2);
            }
            return Html.fromHtml(html);
        }

        private static String wrapColor (String color, String text) {
            return "<font color=\"" + color + "\">" + text + "</font>";
        }
    }
}
