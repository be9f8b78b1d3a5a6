package com.melsatec.radio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class DialogFactory {

	static AlertDialog createAboutDialog(Context context) {
		// The title resource is a format string that receives the app name.
		String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
		// The same themed wrapper is used both to inflate the view and to build the dialog, so
		// both get the AboutDialog style.
		ContextThemeWrapper contextthemewrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
		View view = View.inflate(contextthemewrapper, R.layout.about_dialog, null);
		TextView textview = (TextView) view.findViewById(R.id.app_version);
		if (textview != null) {
			// The version text is formatted into a resource string and parsed as HTML, so markup
			// in the resource takes effect.
			textview.setText(Html.fromHtml(
				context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
		}
		textview = (TextView) view.findViewById(R.id.app_developer);
		if (textview != null) {
			// The developer line embeds a bold HTML name and is made visible explicitly, since the
			// layout may hide it by default.
			textview.setText(Html.fromHtml(
				context.getString(R.string.about_dialog_developed_by, "<b>Example Studio</b>")));
			textview.setVisibility(View.VISIBLE);
		}
		textview = (TextView) view.findViewById(R.id.build_version);
		if (textview != null) {
			textview.setText(context.getString(R.string.about_dialog_build_version, "4.6.0/332"));
		}
		textview = (TextView) view.findViewById(R.id.copyright);
		if (textview != null)
			textview.setText(context.getString(R.string.about_dialog_copyright, "2016"));
		// The separator is shown, while the next three sections and the custom text are always
		// hidden.
		View section = view.findViewById(R.id.about_separator);
		if (section != null)
			section.setVisibility(View.VISIBLE);
		section = view.findViewById(R.id.about_andromo);
		if (section != null)
			section.setVisibility(View.GONE);
		section = view.findViewById(R.id.andromo_logo);
		if (section != null)
			section.setVisibility(View.GONE);
		section = view.findViewById(R.id.andromo_banner);
		if (section != null)
			section.setVisibility(View.GONE);
		textview = (TextView) view.findViewById(R.id.custom_text);
		if (textview != null)
			textview.setVisibility(View.GONE);
		// AnalyticsHelper.init() is called before the analytics notice is hidden.
		AnalyticsHelper.init();
		section = view.findViewById(R.id.analytics_notice);
		if (section != null)
			section.setVisibility(View.GONE);
		return new android.app.AlertDialog.Builder(contextthemewrapper)
			.setTitle(title)
			.setView(view)
			.setPositiveButton(android.R.string.ok, null)
			.setIcon(R.drawable.ic_launcher_icon).create();
	}

	/**
	 * Reads versionName from the installed package info for this context's own package name.
	 */
	private static String getAppVersion(Context context) {
		String version = "";
		try {
			version = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException unused) {
		}
		// This returns an empty string when the package lookup throws NameNotFoundException.
		return version;
	}

}
