/*
 * Binds a contact row by putting the name into a text view and loading the photo through Universal
 * Image Loader, with the app's contact image options. The loader works asynchronously from a
 * contacts content URI built from the contact id. Both views are looked up once in the
 * constructor.
 */
package com.garmerex.arc.view.holder;

import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerex.arc.hzd.MainApplication;
import com.garmerex.arc.lib.manager.ContactManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garmerex.arc.hfa.R;

public class ContactViewHolder extends ViewHolder<ContactManager.Contact>
{
    private ImageView mImage;
    private TextView mName;

    public ContactViewHolder(View itemView)
    {
        super(itemView);

        mImage = itemView.findViewById(R.id.image);
        // The fully qualified R here is the same class as the imported one.
        mName = itemView.findViewById(com.garmerex.arc.hfa.R.id.name);
    }

    @Override
    public void populateView(ContactManager.Contact resource)
    {
        mName.setText(resource.getName());

        // The contact id is appended to the contacts content URI, which the loader reads as the
        // contact's photo.
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, resource.getContactId());

        ImageLoader.getInstance().displayImage(uri.toString(), mImage, MainApplication.getContactImageOptions());
    }
}
