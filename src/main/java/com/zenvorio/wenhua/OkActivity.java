/*
 * Shows a result screen whose only content is the text passed in the "warning" extra, under the
 * shared title bar with a back action.
 */
package com.zenvorio.wenhua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.zenvorio.wenhua.util.IncludeUtil;

@SuppressLint("HandlerLeak")
public class OkActivity extends Activity {
	IncludeUtil iu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_ok);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_center);
		iu = new IncludeUtil(this);
		iu.initBackAction();
		iu.initTitle();
		// Read straight from the launching Intent, with no default when the extra is absent.
		String warningText = getIntent().getStringExtra("warning");
		TextView warning = (TextView) findViewById(R.id.warning);
		warning.setText(warningText);
	}
}
