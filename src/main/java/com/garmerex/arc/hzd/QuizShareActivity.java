/*
 * Looks up the badge named by the intent and finishes at once if there is none. Otherwise it shows
 * the badge's processed title and icon, with a share button and an up button. The badge kept in
 * onCreate is read again when sharing, and the title view's text becomes the analytics label.
 */
package com.garmerex.arc.hzd;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.Constants;
import com.garmerex.arc.lib.helper.NavigationHelper;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.ui.lib.helper.ImageHelper;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;
import com.garmerex.storm.ui.quiz.model.property.BadgeProperty;

/**
 * Shows an achieved badge (extra {@code badge_id}) and shares it.
 */
@Views.Injectable
public class QuizShareActivity extends AppCompatActivity
{
	@Views.InjectView(R.id.icon) private ImageView icon;
	@Views.InjectView(R.id.title) private TextView title;

	private BadgeProperty badge;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		badge = BadgeManager.getInstance().getBadgeById(getIntent().getStringExtra(Constants.BADGE_ID));
		// Finishing before setContentView means no layout is inflated, so the share handler, which
		// reads badge, never runs.
		if (badge == null)
		{
			finish();
			return;
		}

		setContentView(R.layout.quiz_share_view);
		Views.inject(this);
		LocalisationHelper.localise(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The title is processed once and used for both the screen title and the text view.
		String badgeTitle = UiSettings.getInstance().getTextProcessor().process(badge.getTitle());
		setTitle(badgeTitle);
		title.setText(badgeTitle);

		// The icon source is sized to half the screen width, and the height of 0 is passed on as
		// is. With no source, the icon view keeps whatever the layout gives it.
		String src = ImageHelper.getImageSrc(badge.getIcon(), getResources().getDisplayMetrics().widthPixels / 2, 0);
		if (src != null)
		{
			UiSettings.getInstance().getImageLoader().displayImage(src, icon);
		}
	}

	@Views.OnClick(R.id.share_button)
	public void onShareButtonClick(View view)
	{
		// The event label is built from the shown title: "Share " followed by the badge title.
		AppConfiguration.getInstance().getAnalyticsManager().sendEvent("Quiz", String.format("Share %s", title.getText()));

		String text = UiSettings.getInstance().getTextProcessor().process(badge.getShareMessage());
		// The share text is sent as plain text through the system chooser, which has no title.
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, null));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// NavigationHelper handles up, and its result is returned.
			return NavigationHelper.handleUpPress(this);
		}

		return super.onOptionsItemSelected(item);
	}
}
