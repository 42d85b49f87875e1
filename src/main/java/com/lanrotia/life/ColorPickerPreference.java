/*
 * Keeps a colour preference as a persisted int. The XML default is parsed from a colour string,
 * and the first value is written at setup. A click opens a dialog whose ColorPickerView starts at
 * the stored colour. Tapping the new colour panel saves and dismisses; cancelling stores nothing.
 */
package com.lanrotia.life;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stores an int colour under its key. Pressed, it opens the picker dialog; pressing the new colour
 * panel there stores the picked colour and closes the dialog.
 */
public class ColorPickerPreference extends Preference {

	/**
	 * Current colour: the dialog starts from it, and a pick writes back to it.
	 */
	int color;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return Color.parseColor(a.getString(index));
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		// On restore, the field (zero until set) is only the fallback when nothing is persisted.
		// Either way the value is written back, so the key always exists after setup.
		color = restore ? getPersistedInt(color) : (Integer) defaultValue;
		persistInt(color);
	}

	@Override
	protected void onClick() {
		final Dialog dialog = new Dialog(getContext());
		dialog.setTitle(R.string.dialog_color_picker);
		dialog.setContentView(R.layout.dialog_color_picker);
		final ColorPickerView picker = (ColorPickerView) dialog.findViewById(R.id.color_picker_view);
		dialog.findViewById(R.id.old_color_panel).setBackgroundColor(color);
		// Must precede setColor, since update() paints this panel and a null panel would throw.
		picker.panel = dialog.findViewById(R.id.new_color_panel);
		picker.setColor(color);
		picker.panel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				color = picker.getColor();
				persistInt(color);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
