package com.lorribex.jrwassouf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogBuilder
{
    /**
     * Returns a created dialog that is not yet shown, so the caller must call show(). The title is
     * the about_dialog_title format with the app name as its argument.
     */
    static android.app.AlertDialog createAboutDialog(Context context)
    {
        String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // Both the inflation and AlertDialog.Builder use this themed context, so the body and the
        // dialog frame share one style. String lookups still go through the plain context.
        ContextThemeWrapper themed = new ContextThemeWrapper(context, R.style.AboutDialog);

        // Inflated with a null parent because setView attaches the view to the dialog later.
        View body = View.inflate(themed, R.layout.about_dialog, null);

        TextView versionView = (TextView) body.findViewById(R.id.app_version);
        if (versionView != null)
        {
            // The formatted string goes through Html.fromHtml, so tags in the resource render. The
            // version argument is the empty string when the package lookup fails.
            versionView.setText(Html.fromHtml(context.getString(
                    R.string.about_dialog_app_version, getAppVersion(context))));
        }

        TextView developerView = (TextView) body.findViewById(R.id.app_developer);
        if (developerView != null)
        {
            // The argument carries its own bold tag, which Html.fromHtml renders. The view is then
            // made visible whatever its layout default is.
            developerView.setText(Html.fromHtml(context.getString(
                    R.string.about_dialog_developed_by, "<b>Example Developer</b>")));
            developerView.setVisibility(View.VISIBLE);
        }

        TextView buildView = (TextView) body.findViewById(R.id.build_version);
        if (buildView != null)
        {
            // Plain setText is used here, so any markup in this resource shows as literal text.
            buildView.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
        }

        TextView copyrightView = (TextView) body.findViewById(R.id.copyright);
        if (copyrightView != null)
        {
            copyrightView.setText(context.getString(R.string.about_dialog_copyright, "2018"));
        }

        View separator = body.findViewById(R.id.about_separator);
        if (separator != null)
        {
            separator.setVisibility(View.VISIBLE);
        }

        // Andromo section, logo and banner are hidden
        View andromo = body.findViewById(R.id.about_andromo);
        if (andromo != null)
        {
            andromo.setVisibility(View.GONE);
        }
        View logo = body.findViewById(R.id.andromo_logo);
        if (logo != null)
        {
            logo.setVisibility(View.GONE);
        }
        View banner = body.findViewById(R.id.andromo_banner);
        if (banner != null)
        {
            banner.setVisibility(View.GONE);
        }

        TextView customTextView = (TextView) body.findViewById(R.id.custom_text);
        if (customTextView != null)
        {
            customTextView.setVisibility(View.GONE);
        }

        AnalyticsSetup.hasConsent();
        View analytics = body.findViewById(R.id.analytics_notice);
        if (analytics != null)
        {
            analytics.setVisibility(View.GONE);
        }

        // OK has a null listener, so tapping it only dismisses the dialog.
        return new AlertDialog.Builder(themed)
                .setTitle(title)
                .setView(body)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon)
                .create();
    }

    /**
     * Looks up this app's own package. On NameNotFoundException it returns the empty string
     * instead of throwing.
     */
    private static String getAppVersion(Context context)
    {
        String version = "";
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            version = info.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // ignore
        }
        return version;
    }
}
