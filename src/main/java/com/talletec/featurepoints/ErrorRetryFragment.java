/*
 * Shows an error message with a retry button and reports each button press to an OnButtonClicked
 * listener supplied by the caller. newInstance sets the listener and message directly on fields,
 * not in fragment arguments.
 */
package com.talletec.featurepoints;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class ErrorRetryFragment extends Fragment
{
	public interface OnButtonClicked
	{
		public void onButtonClicked();
	}

	/**
	 * Empty by default, so the text view shows nothing when no message is given.
	 */
	private String message = "";

	/**
	 * A do-nothing default, so clicks are harmless when no listener has been supplied.
	 */
	private OnButtonClicked listener = new OnButtonClicked()
	{
		@Override
		public void onButtonClicked()
		{
		}
	};

	public static ErrorRetryFragment newInstance(OnButtonClicked listener, String message)
	{
		ErrorRetryFragment fragment = new ErrorRetryFragment();
		fragment.listener = listener;
		fragment.message = message;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.error_retry_layout, container, false);
		TextView textView = (TextView) rootView.findViewById(R.id.error_message);
		textView.setText(message);
		Button button = (Button) rootView.findViewById(R.id.tryAgainButton);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Skips the call if null was passed to newInstance as the listener.
				if (listener != null)
					listener.onButtonClicked();
			}
		});

		return rootView;
	}
}
