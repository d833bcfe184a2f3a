// A stand-in for the library's drop-down list view (the library is not served): a ListView with a refresh header row and a "更多" footer button.
package cn.trinea.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Row 0 is the header text, so adapter item i is list position i + 1. Pulling down more than
 * PULL_DISTANCE px while the header shows, then releasing, calls onDropDown(); the footer
 * button asks for the next page.
 */
public class DropDownListView extends ListView {

	private static final float PULL_DISTANCE = 60;

	private final TextView headerText;
	private final Button footerButton;
	private OnDropDownListener onDropDownListener;
	private View.OnClickListener onBottomListener;
	private float downY;
	private boolean pulling = false;

	public interface OnDropDownListener {
		void onDropDown();
	}

	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setPadding(0, 20, 0, 20);
		headerText.setText("下拉刷新");
		addHeaderView(headerText, null, false);

		// Wrapped so that hiding the button leaves no empty row.
		FrameLayout footer = new FrameLayout(context);
		footerButton = new Button(context);
		footerButton.setText("更多");
		footerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				footerButton.setText("加载中…");
				footerButton.setEnabled(false);
				if (onBottomListener != null) {
					onBottomListener.onClick(v);
				}
			}
		});
		footer.addView(footerButton, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	public void setOnDropDownListener(OnDropDownListener listener) {
		onDropDownListener = listener;
	}

	public void setOnBottomListener(View.OnClickListener listener) {
		onBottomListener = listener;
	}

	public void onDropDown() {
		headerText.setText("加载中…");
		if (onDropDownListener != null) {
			onDropDownListener.onDropDown();
		}
	}

	public void onDropDownComplete(String text) {
		headerText.setText(text);
	}

	public void onBottomComplete() {
		footerButton.setText("更多");
		footerButton.setEnabled(true);
	}

	public void setHasMore(boolean hasMore) {
		footerButton.setVisibility(hasMore ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = getFirstVisiblePosition() == 0;
			break;
		case MotionEvent.ACTION_UP:
			if (pulling && getFirstVisiblePosition() == 0 && ev.getY() - downY > PULL_DISTANCE) {
				onDropDown();
			}
			pulling = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
