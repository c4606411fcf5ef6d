/*
 * Binds an app collection item to an icon and label, and changes the icon alpha, label style and
 * spoken description depending on whether the item's package has a launchable activity on the
 * device. The package name comes from AppManager by the item's identifier, which populateView
 * stores so onClick can reuse it. On tap, the item's link (if any) is passed to the event hooks
 * and the link handler, and then a confirmation dialog opens the app. Launching first tries an
 * explicit component built by getClassNameFromPackageName, then falls back to the store listing
 * and finally to a toast.
 */
package com.garmerex.arc.view.holder;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garmerex.arc.hfa.R;

import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.manager.AppManager;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.language.lib.processor.Mapping;
import com.garmerex.storm.ui.lib.EventHook;
import com.garmerex.storm.ui.model.list.collection.AppCollectionItem;
import com.garmerex.storm.ui.view.ImageView;
import com.garmerex.storm.ui.view.TextView;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

public class CustomAppCollectionItemViewHolder
        extends com.garmerex.storm.ui.view.holder.ViewHolder<AppCollectionItem>
        implements View.OnClickListener {

    protected ImageView image;
    protected TextView overlay;
    /**
     * Item identifier saved by populateView so onClick can look up the package name again; null
     * until the first bind.
     */
    protected String identifier;
    /**
     * Last bound model; onClick follows a link only when this has been set.
     */
    protected AppCollectionItem model;

    public CustomAppCollectionItemViewHolder(View view) {
        super(view);

        view.setOnClickListener(this);
        image = view.findViewById(R.id.icon);
        overlay = view.findViewById(com.garmerex.arc.hfa.R.id.overlay);
    }

    @Override
    public void populateView(AppCollectionItem model) {
        this.model = model;
        image.populate(model.getIcon());
        overlay.populate(model.getOverlay());
        identifier = model.getIdentifier();
        // Processed label text, used as the APP_NAME value in the spoken description.
        String appName = (String) UiSettings.getInstance().getTextProcessor().process(model.getOverlay());

        String packageName = AppManager.getInstance().getAppPackageName(identifier);
        PackageManager packageManager = image.getContext().getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        // Installed check: a launch intent must exist and resolve to an activity. A package with
        // no launch intent returns null here and takes the faded branch.
        if (intent != null && intent.resolveActivity(packageManager)!= null) {
            image.setAlpha(1f);
            overlay.setTextAppearance(overlay.getContext(), com.garmerex.arc.hfa.R.style.CollectionItemLabel_Active);
            overlay.setBackground(image.getContext().getResources().getDrawable(com.garmerex.arc.hfa.R.drawable.collection_item_label_background));
            overlay.setContentDescription(LocalisationHelper.localise("_APP_COLLECTION_ITEM_INSTALLED",
                    new Mapping("APP_NAME", appName)));
        } else {
            // Alpha 0.4 fades the icon, and the background is cleared so a recycled holder does
            // not keep the active label background.
            image.setAlpha(0.4f);
            overlay.setTextAppearance(overlay.getContext(), com.garmerex.arc.hfa.R.style.CollectionItemLabel);
            overlay.setBackground(null);
            overlay.setContentDescription(LocalisationHelper.localise("_APP_COLLECTION_ITEM_NOT_INSTALLED",
                    new Mapping("APP_NAME", appName)));
        }

    }

    @Override
    public void onClick(final View view) {
        if (model != null) {
            AppCollectionItem item = model;
            // Hooks are notified before the link handler runs; items without a link skip both.
            if (item.getLink() != null) {
                for (EventHook hook : UiSettings.getInstance().getEventHooks()) {
                    hook.onViewLinkedClicked(itemView, model, model.getLink());
                }
                UiSettings.getInstance().getLinkHandler().handleLink(view.getContext(), item.getLink());
            }
        }
        // This runs whether or not a link was handled, so an item with both a link and a mapped
        // package opens the link and also shows the dialog. A null or empty package name shows no
        // dialog.
        final String packageName = AppManager.getInstance().getAppPackageName(identifier);
        if (!TextUtils.isEmpty(packageName)) {
            new AlertDialog.Builder(view.getContext())
                    .setTitle("Are you sure?")
                    .setMessage("You are now leaving the app, continue?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PackageManager packageManager = view.getContext().getPackageManager();
                            try {
                                Intent intent = new Intent();
                                String className = getClassNameFromPackageName(packageName);

                                // The component is built from the package and the class name
                                // chosen by getClassNameFromPackageName, not from the launch
                                // intent checked in populateView.
                                intent.setComponent(new ComponentName(packageName, className));
                                if (intent.resolveActivity(packageManager)!= null) {
                                    view.getContext().startActivity(intent);
                                } else {
                                    // Thrown so that an unresolved component takes the same
                                    // fallback path as any other failure in this block.
                                    throw new Exception();
                                }
                            } catch (Exception e) {
                                try {
                                    AppConfiguration.createOpeningLinkInBrowserToast(view.getContext());
                                    Intent marketLink = new Intent(Intent.ACTION_VIEW);
                                    // Opens the package's store listing through a market URI; if
                                    // no activity handles it, startActivity throws and the toast
                                    // below is shown.
                                    marketLink.setData(Uri.parse("market://details?id=" + packageName));
                                    view.getContext().startActivity(marketLink);
                                } catch (Exception e2) {
                                    Toast.makeText(view.getContext(), "Could not launch application", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    }

    /**
     * Returns packageName + ".BootActivity" by default, so "a.b" gives "a.b.BootActivity". The
     * listed packages instead map to fixed class names: four share one class and the last has
     * another.
     */
    private String getClassNameFromPackageName(String packageName) {
        String className = packageName + ".BootActivity";
        switch(packageName){
            case "com.garmerex.arc.efa":
            case "com.garmerex.arc.hfa":
            case "com.garmerex.arc.tfa":
            case "com.garmerex.arc.ffa":
                return "com.garmerex.arc.hzd.BootActivity";
            case "com.garmerex.arc.lts":
                return "com.garmerex.arc.swim.BootActivity";
        }
        return className;
    }

    /**
     * Inflates the item layout without attaching it to the parent and wraps it in a new holder.
     */
    public static class Factory extends ViewHolderFactory {

        @Override
        public CustomAppCollectionItemViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(com.garmerex.arc.hfa.R.layout.app_collection_item, parent, false);

            return new CustomAppCollectionItemViewHolder(view);
        }
    }
}
