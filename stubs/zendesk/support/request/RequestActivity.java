// Stand-in for the Zendesk SDK's request screen (zendesk.support.request): shows the subject, tags, custom fields and files it was given; sends nothing.
package zendesk.support.request;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class RequestActivity extends Activity {
	static final String EXTRA_SUBJECT = "zendesk.subject";
	static final String EXTRA_TAGS = "zendesk.tags";
	static final String EXTRA_FIELDS = "zendesk.fields";
	static final String EXTRA_FILES = "zendesk.files";

	public static RequestConfiguration.Builder builder() {
		return new RequestConfiguration.Builder();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		list.setPadding(pad, pad, pad, pad);
		addLine(list, "Subject: " + intent.getStringExtra(EXTRA_SUBJECT));
		String[] tags = intent.getStringArrayExtra(EXTRA_TAGS);
		addLine(list, "Tags: " + (tags == null ? "" : String.join(", ", tags)));
		for (String field : list(intent.getStringArrayListExtra(EXTRA_FIELDS))) addLine(list, "Field " + field);
		for (String file : list(intent.getStringArrayListExtra(EXTRA_FILES))) addLine(list, "Attachment: " + file);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);
		setTitle("Contact us");
	}

	private static ArrayList<String> list(ArrayList<String> values) {
		return values == null ? new ArrayList<String>() : values;
	}

	private void addLine(LinearLayout list, String text) {
		TextView line = new TextView(this);
		line.setText(text);
		line.setTextSize(16);
		list.addView(line);
	}
}
