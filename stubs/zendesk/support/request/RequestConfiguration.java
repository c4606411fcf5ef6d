// Stand-in for the Zendesk SDK's RequestConfiguration (zendesk.support.request): what a new support request is opened with.
package zendesk.support.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zendesk.support.CustomField;

public class RequestConfiguration {

	public static class Builder {
		private String subject;
		private String[] tags = new String[0];
		private final ArrayList<String> fields = new ArrayList<>();
		private final ArrayList<String> files = new ArrayList<>();

		public Builder withRequestSubject(String subject) {
			this.subject = subject;
			return this;
		}

		public Builder withTags(String... tags) {
			this.tags = tags;
			return this;
		}

		public Builder withCustomFields(List<CustomField> customFields) {
			fields.clear();
			for (CustomField field : customFields) fields.add(field.toString());
			return this;
		}

		public Builder withFiles(File... files) {
			this.files.clear();
			for (File file : files) this.files.add(file.getAbsolutePath());
			return this;
		}

		private Intent intent(Context context) {
			return new Intent(context, RequestActivity.class)
					.putExtra(RequestActivity.EXTRA_SUBJECT, subject)
					.putExtra(RequestActivity.EXTRA_TAGS, tags)
					.putStringArrayListExtra(RequestActivity.EXTRA_FIELDS, fields)
					.putStringArrayListExtra(RequestActivity.EXTRA_FILES, files);
		}

		public void show(Context context) {
			Intent intent = intent(context);
			if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
