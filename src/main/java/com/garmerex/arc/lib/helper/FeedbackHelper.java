/*
 * Opens a Zendesk request screen prefilled from a SupportRequest built from the context and an
 * optional user. The subject, tags and custom fields carry app and device details. The request's
 * toString text is written to a new temporary .json file in the cache directory, which is attached
 * when writing succeeds. launchFeedbackOrMessage is the entry point: any exception while building
 * or showing the request, including an uninitialised Zendesk, becomes the zendesk_error message,
 * shown through ViewUtils on the view or as a toast when the view is null.
 */
package com.garmerex.arc.lib.helper;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmerex.alerts.model.User;
import com.garmerex.arc.hfa.R;
import com.garmerex.arc.lib.util.ViewUtils;
import com.garmerex.arc.model.SupportRequest;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zendesk.core.Zendesk;
import zendesk.support.CustomField;
import zendesk.support.request.RequestActivity;
import zendesk.support.request.RequestConfiguration;

public final class FeedbackHelper {

    /**
     * Ids of custom ticket fields on the Zendesk side. createCustomFields pairs each one with a
     * single value from the SupportRequest.
     */
    private static final long APP_VERSION_NAME_FIELD_ID = 360016447791L;
    private static final long APP_VERSION_CODE_FIELD_ID = 360016447811L;
    private static final long APP_IDENTIFIER_FIELD_ID = 360016447851L;
    private static final long USER_ID_FIELD_ID = 360020101431L;
    private static final long DEVICE_ID_FIELD_ID = 360016447831L;
    private static final long PUSH_TOKEN_FIELD_ID = 360016384812L;
    private static final long COMPONENT_FIELD_ID = 360009996791L;

    private static final String ANDROID_COMPONENT_NAME = "android";
    private static final String ANDROID_ARC_TAG = "arc";
    /**
     * Prefix for the temporary attachment. createTempFile adds a generated part and ".json", so
     * each launch creates a new file.
     */
    private static final String USER_JSON_FILE_NAME = "user";

    private FeedbackHelper() {
    }

    public static void launchFeedbackOrMessage(@NonNull Context context, @Nullable View view, @Nullable User user) {
        try {
            launchFeedback(context, user);
        } catch (Exception e) {
            if (view != null) {
                ViewUtils.displayMessage(view, context.getString(R.string.zendesk_error), false);
            } else {
                Toast.makeText(context, context.getString(R.string.zendesk_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    private static void launchFeedback(@NonNull Context context, @Nullable User user) {
        if (!Zendesk.INSTANCE.isInitialized()) {
            // Throwing here sends control to the catch in launchFeedbackOrMessage, so the user
            // sees the error message instead of a broken screen.
            throw new IllegalStateException("Zendesk is not initialized");
        }

        SupportRequest supportRequest = new SupportRequest(context, user);

        RequestConfiguration.Builder builder = RequestActivity.builder()
                .withRequestSubject(createFeedbackSubject(context, supportRequest))
                .withTags(ANDROID_COMPONENT_NAME, ANDROID_ARC_TAG,
                        supportRequest.getAppName(), supportRequest.getAppId())
                .withCustomFields(createCustomFields(supportRequest));

        File file = writeFile(context, supportRequest);
        // A null file means creating or writing failed. The request then opens without an
        // attachment instead of failing.
        if (file != null) {
            builder.withFiles(file);
        }
        builder.show(context);
    }

    private static String createFeedbackSubject(@NonNull Context context, @NonNull SupportRequest supportRequest) {
        // The zendesk_subject resource is formatted with the app id first and the app name second.
        return String.format(context.getString(R.string.zendesk_subject), supportRequest.getAppId(), supportRequest.getAppName());
    }

    private static List<CustomField> createCustomFields(@NonNull SupportRequest supportRequest) {
        ArrayList<CustomField> customFields = new ArrayList<>();
        customFields.add(new CustomField(COMPONENT_FIELD_ID, ANDROID_COMPONENT_NAME));
        customFields.add(new CustomField(PUSH_TOKEN_FIELD_ID, supportRequest.getPushToken()));
        customFields.add(new CustomField(APP_VERSION_NAME_FIELD_ID, supportRequest.getVersionName()));
        customFields.add(new CustomField(APP_VERSION_CODE_FIELD_ID, String.valueOf(supportRequest.getVersionCode())));
        customFields.add(new CustomField(APP_IDENTIFIER_FIELD_ID, supportRequest.getPackageName()));
        customFields.add(new CustomField(DEVICE_ID_FIELD_ID, supportRequest.getDeviceId()));
        // The user id field is added only when there is a user, so a request without one carries
        // six fields instead of seven.
        if (supportRequest.getUser() != null) {
            customFields.add(new CustomField(USER_ID_FIELD_ID, supportRequest.getUser().getId()));
        }
        return customFields;
    }

    private static File writeFile(@NonNull Context context, @NonNull SupportRequest supportRequest) {
        File file = createFile(context);
        if (file == null) {
            return null;
        }
        // try-with-resources closes the writer even when writing fails. Any exception is printed
        // and returns null, so a partly written file is never attached.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(supportRequest.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    private static File createFile(@NonNull Context context) {
        try {
            // An IOException returns null, which writeFile passes on as "no attachment".
            return File.createTempFile(USER_JSON_FILE_NAME, ".json", context.getCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
