/*
 * Shows a one-time privacy agreement dialog whose message links open in a browser, and remembers
 * acceptance in shared preferences. Builder.onShow constructs the dialog, which loads its style,
 * layout and view ids by resource name from the activity's package and wires the links and two
 * buttons. It then shows the dialog only if the acceptance flag is unset. Otherwise it calls the
 * positive callback at once.
 */
package com.caldanor.zsprotocolproject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class ZSProtocol extends Dialog {
	private final Builder builder;

	/**
	 * Preference flag set to true when the user accepts; onShow reads it to skip the dialog.
	 */
	private final String key = "br_sdk_game_config";

	private final SharedPreferences shared;

	public ZSProtocol(Builder builder) {
		super(builder.activity, builder.getRes("br_protocol", "style"));
		this.builder = builder;
		shared = builder.activity.getSharedPreferences("ZSProtocol", Context.MODE_PRIVATE);
		setContentView(builder.getRes("br_dialog_protocol", "layout"));
		// With outside taps and back both disabled, only the two buttons can dismiss the dialog.
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		onInitView();
	}

	private void onInitView() {
		TextView title = findViewById(builder.getRes(
				"brProtocolTitle", "id"));
		title.setText(builder.title);

		TextView message = findViewById(builder.getRes(
				"brProtocolMessage", "id"));
		SpannableStringBuilder spannable = new SpannableStringBuilder();
		spannable.append(builder.message);
		// The message is expected to contain a 《…》 pair. The +1 makes the span include 》, so the
		// default message links 《隐私政策与用户协议》.
		int linkStart = builder.message.indexOf("《");
		int linkEnd = builder.message.indexOf("》") + 1;
		spannable.setSpan(
				new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(98);
						intent.setData(Uri.parse(builder.link));
						widget.getContext().startActivity(intent);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(Color.parseColor("#ff8800"));
						ds.setUnderlineText(false);
					}
				}, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The second link is optional; the default message has only one
		int link2Start = builder.message.indexOf("《", linkEnd);
		// The search starts at linkEnd, so it only finds a second 《. That span is a fixed six
		// characters, cut short at the end of the text.
		if (link2Start >= 0) {
			int link2End = Math.min(link2Start + 6, spannable.length());
			spannable.setSpan(
					new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addFlags(99);
							intent.setData(Uri.parse(builder.link2));
							widget.getContext().startActivity(intent);
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							ds.setColor(Color.parseColor("#ff8800"));
							ds.setUnderlineText(false);
						}
					}, link2Start, link2End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// LinkMovementMethod routes taps on the text to the ClickableSpans; without it the links
		// do nothing.
		message.setMovementMethod(LinkMovementMethod.getInstance());
		message.setText(spannable, TextView.BufferType.SPANNABLE);

		TextView positive = findViewById(builder.getRes(
				"brProtocolPositive", "id"));
		positive.setText(builder.positive);

		TextView negative = findViewById(builder.getRes(
				"brProtocolNegative", "id"));
		negative.setText(builder.negative);

		positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// Acceptance is saved only when a positive callback is set, so without one the
				// dialog appears again next time.
				if (builder.onPositive != null) {
					shared.edit().putBoolean(key, true).apply();
					builder.onPositive.onClick(v);
				}
			}
		});

		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (builder.onNegative != null) {
					builder.onNegative.onClick(v);
				}
			}
		});
	}

	private int dp2px(float val) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val, builder.activity.getResources().getDisplayMetrics());
	}

	private ZSProtocol onShow() {
		if (!shared.getBoolean(key, false)) {
			super.create();
			super.show();
			Window window = getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			// Set after show, this overrides the layout width with 250dp, which is 750 px at
			// density 3.0.
			layoutParams.width = dp2px(250f);
			window.setAttributes(layoutParams);
		} else {
			// On an earlier acceptance this passes a null view, so onPositive must be set and must
			// not use its argument.
			builder.onPositive.onClick(null);
		}

		return this;
	}

	/**
	 * Holds texts, links and callbacks. Title, message and links have defaults, but button labels
	 * and callbacks stay null until set.
	 */
	public static class Builder {
		private Activity activity;
		private String title = "用户隐私协议";
		private String message =
				"在此特别提醒您在注册成为用户之前，请认真阅读本《隐私政策与用户协议》，确保您充分理解本协议中各条款。请您审慎阅读并选择接受或不接受本协议。您的注册、登录、使用等行为将视为对本协议的接受，并同意接受本协议各项条款的约束。";
		private String link = "https://docs.example/privacy.html";
		private String link2 = "https://docs.example/privacy.html";
		private String positive;
		private String negative;
		private View.OnClickListener onPositive;
		private View.OnClickListener onNegative;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * link opens from the first 《…》 span and link2 from the second.
		 */
		public Builder setLink(String link, String link2) {
			this.link = link;
			this.link2 = link2;
			return this;
		}

		public Builder setPositive(String positive,
								   View.OnClickListener onPositive) {
			this.positive = positive;
			this.onPositive = onPositive;
			return this;
		}

		public Builder setNegative(String negative,
								   View.OnClickListener onNegative) {
			this.negative = negative;
			this.onNegative = onNegative;
			return this;
		}

		/**
		 * Returns the dialog whether it is shown or skipped because of an earlier acceptance.
		 */
		public ZSProtocol onShow() {
			return new ZSProtocol(this).onShow();
		}

		/**
		 * Looks up a resource id by name in the activity's package, so the caller's app must ship
		 * these resources. The lookup gives 0 when a name is missing.
		 */
		private int getRes(String name, String type) {
			return activity.getResources().getIdentifier(name, type,
					activity.getPackageName());
		}
	}
}
