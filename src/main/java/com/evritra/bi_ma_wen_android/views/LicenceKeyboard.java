/*
 * A custom keyboard that edits a licence-style string in a TextView set by setLicenceTextView. A
 * non-alphanumeric key replaces the whole text and switches from the key-area panel to the key-no
 * panel. Letters and digits are appended only while the text is under 7 characters. Delete removes
 * the last character, but when one character is left it keeps it and switches back to the key-area
 * panel. OK hides the keyboard, and showing it again resets it to the key-area panel.
 */
package com.evritra.bi_ma_wen_android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evritra.bi_ma_wen_android.R;
import com.evritra.bi_ma_wen_android.kernel.KernelManager;

public class LicenceKeyboard extends FrameLayout implements View.OnClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = "LicenceKeyboard";

	private TextView mTxtLicence;

	public LicenceKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.merge_licence_keyboard,
				this, true);

		findViewById(R.id.ID_BTN_DELETE).setOnClickListener(this);
		findViewById(R.id.ID_BTN_OK).setOnClickListener(this);

		// Buttons ID_BTN_KEY_0 through ID_BTN_KEY_64 are looked up by name in the package from
		// KernelManager. Every one must exist in the inflated layout, or findViewById returns null
		// and this call fails.
		for (int i = 0; i < 65; ++i) {
			findViewById(
					this.getResources().getIdentifier(
							"ID_BTN_KEY_" + i,
							"id",
							KernelManager._GetObject()
									.getMyPackName()))
					.setOnClickListener(this);
		}
	}

	public void setLicenceTextView(TextView txtLicence) {
		// Java assertions are off unless enabled, so this does not enforce anything at runtime.
		// Clicks are simply ignored until a TextView has been set.
		assert (null != txtLicence);
		this.mTxtLicence = txtLicence;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == VISIBLE) {
			findViewById(R.id.ID_LAYOUT_KEY_AREA).setVisibility(VISIBLE);
			findViewById(R.id.ID_LAYOUT_KEY_NO).setVisibility(GONE);
		}
	}

	@Override
	public void onClick(View v) {
		assert (null != mTxtLicence);
		if (null != mTxtLicence) {
			if (v.getId() == R.id.ID_BTN_DELETE) {
				String sz = mTxtLicence.getText().toString();
				if (sz.length() == 1) {
					findViewById(R.id.ID_LAYOUT_KEY_AREA).setVisibility(VISIBLE);
					findViewById(R.id.ID_LAYOUT_KEY_NO).setVisibility(GONE);

				} else {
					mTxtLicence.setText(sz.substring(0,
							sz.length() - 1));
				}
			} else if (R.id.ID_BTN_OK == v.getId()) {
				this.setVisibility(GONE);
			} else {
				Button btn = (Button) v;
				char ch = btn.getText().charAt(0);
				// Only A–Z and 0–9 count as appendable; any other first character goes to the
				// replace-and-switch branch.
				if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z')) {
					if (mTxtLicence.getText().length() < 7) {
						mTxtLicence.append(btn.getText());
					}
				} else {
					mTxtLicence.setText(btn.getText());
					findViewById(R.id.ID_LAYOUT_KEY_AREA).setVisibility(GONE);
					findViewById(R.id.ID_LAYOUT_KEY_NO).setVisibility(VISIBLE);
				}

			}
		}

	}
}
