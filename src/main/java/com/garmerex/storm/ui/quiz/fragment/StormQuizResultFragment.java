/*
 * Base for the win and lose pages after a quiz. onCreate turns on the options menu. onCreateView
 * inflates the layout, binds its views and sets this fragment as the action button's listener.
 * onActivityCreated reads the quiz URI from the arguments, rebuilds the QuizPage through the view
 * builder and finds its badge. Subclasses call super first and then rely on page, badge and the
 * bound views being set. Each subclass supplies onClick for the action button.
 */
package com.garmerex.storm.ui.quiz.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garmerex.arc.hzd.R;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;
import com.garmerex.storm.ui.quiz.model.page.QuizPage;
import com.garmerex.storm.ui.quiz.model.property.BadgeProperty;
import com.garmerex.storm.ui.view.ImageView;
import com.garmerex.storm.ui.view.TextView;

/**
 * The page after a quiz is marked: the quiz's badge, a title, a message and one action; the menu's
 * home item closes it.
 */
public abstract class StormQuizResultFragment extends Fragment implements View.OnClickListener {
    protected QuizPage page;
    protected BadgeProperty badge;
    protected ImageView badgeImage;
    protected android.widget.TextView resultTitle;
    protected TextView message;
    protected Button action;

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never called and the home item never shows.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.storm_quiz_result, container, false);
        badgeImage = view.findViewById(R.id.storm_image);
        resultTitle = view.findViewById(R.id.storm_title);
        message = view.findViewById(R.id.storm_description);
        action = view.findViewById(R.id.storm_quiz_action);
        // The action's label and meaning come from the subclass, which also implements onClick.
        action.setOnClickListener(this);
        return view;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String uri = getArguments() == null ? null : getArguments().getString(StormQuizFragment.EXTRA_QUIZ_URI);
        // The page is built fresh from the URI and cast to QuizPage, so the URI must name a quiz
        // page.
        page = uri == null ? null : (QuizPage) UiSettings.getInstance().getViewBuilder().buildPage(Uri.parse(uri));
        // badge is null when there is no page, or when no loaded badge has the page's badge id.
        badge = page == null ? null : BadgeManager.getInstance().getBadgeById(page.getBadgeId());
        // With no badge, the image view is left unpopulated.
        if (badge != null) {
            badgeImage.populate(badge.getIcon());
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.storm_quiz_result, menu);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home item closes the whole activity; any other item goes to the default handling.
        if (item.getItemId() == R.id.menu_home) {
            requireActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives callers the QuizPage rebuilt in onActivityCreated, or null before then or when no quiz
     * URI was given.
     */
    public QuizPage getPage() {
        return page;
    }
}
