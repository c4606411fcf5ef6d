/*
 * Drives a location search screen: a custom action bar view holds a text box and a territory
 * picker, and typed text is debounced through a Handler into searchTerm, which geocodes "term,
 * territory" with Bearing. Results whose country code contains the chosen territory code fill the
 * list, and taps on them go to the OnSearchEventListener. The host then calls
 * transitionToAcceptDialog to show the chosen place with its radius, and routes Back through
 * handleBackPress. lastSearchTerm, searchClient, isClickable and showingAcceptDialog carry state
 * between these steps. onCreateView must inject the annotated views before onActivityCreated uses
 * them, and the host must be a SearchLocationActivity with a support action bar.
 */
package com.garmerex.arc.hzd.location.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garmerex.arc.controller.adapter.LocationResultsAdapter;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.location.SearchLocationActivity;
import com.garmerex.arc.lib.Constants;
import com.garmerex.arc.lib.util.ViewUtils;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.language.lib.processor.Mapping;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import net.atomcode.bearing.Bearing;
import net.atomcode.bearing.geocoding.GeocodingTask;

@Views.Injectable
public class SearchLocationFragment extends Fragment implements AdapterView.OnItemClickListener
{
    /**
     * Lets one reusable Runnable carry the term to search; callers set searchTerm and then repost,
     * so the last value assigned before the run is the one searched.
     */
    private abstract class PropertyRunnable implements Runnable
    {
        public String searchTerm;
    }

    /**
     * Callbacks to the host: live results shown or hidden, a result tapped, the radius edit
     * tapped, and an address accepted from the accept dialog.
     */
    public interface OnSearchEventListener
    {
        void onLiveResultsBegan ();

        void onLiveResultsEnded ();

        void onSearchItemClick (Address address);

        void onEditRadiusClicked (Address address);

        void onAddressAccepted (Address address);
    }

    /**
     * Backs the results list; it is emptied by clearResults, by handleBackPress and when geocoding
     * fails.
     */
    private LocationResultsAdapter resultsAdapter;

    private TextView searchInput;

    /**
     * Holds the latest geocoding task so that a newer search, or a term that is too short, can
     * cancel it.
     */
    private GeocodingTask searchClient;

    private ImageView search;

    private TextView territory;

    /**
     * Code of the selected territory, always read from the same index as the displayed territory
     * name; a geocoded address is kept only if its country code contains this text.
     */
    private String territoryCode = "";

    /**
     * Fields marked InjectView are filled by Views.inject in onCreateView; the unannotated views
     * come from the action bar layout in onActivityCreated.
     */
    @Views.InjectView(R.id.edit_radius)
    private TextView editRadius;

    @Views.InjectView(R.id.location_radius)
    private TextView locationRadiusText;

    @Views.InjectView(R.id.results_list)
    private ListView resultsListView;

    @Views.InjectView(R.id.accept_dialog)
    private View acceptDialog;

    @Views.InjectView(R.id.search_container)
    private View searchCard;

    @Views.InjectView(R.id.accept)
    private TextView accept;

    private View actionView;

    /**
     * False from onSearchClick until the geocoder answers, and false before the first answer, so
     * taps on a stale list are ignored.
     */
    private boolean isClickable;

    /**
     * The query last sent to the geocoder, with the territory name appended; it is saved and
     * restored across instance state.
     */
    private volatile String lastSearchTerm = "";

    /**
     * True between transitionToAcceptDialog and transitionToSearchDialog; handleBackPress uses it
     * to choose what Back closes.
     */
    private boolean showingAcceptDialog;

    private View searchProgress;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment, and searchTerm runs there.
     */
    private Handler timeHandler = new Handler();

    /**
     * A single shared instance, so removeCallbacks can cancel any pending search before a new
     * post; this is what makes the typing delay a debounce.
     */
    private PropertyRunnable timeRunnable = new PropertyRunnable()
    {
        @Override
        public void run ()
        {
            searchTerm(searchTerm);
        }
    };

    /**
     * Created on first use in showNotFoundSearchTermSnackBar and reused after that.
     */
    private Snackbar notFoundSnackBar;

    private OnSearchEventListener onSearchEventListener;

    // -----------------------
    // Public methods
    // -----------------------

    public void setOnSearchEventListener (OnSearchEventListener listener)
    {
        // Only one listener is held; a later call replaces the earlier one.
        onSearchEventListener = listener;
    }

    // -----------------------
    // Inherited methods
    // -----------------------

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is not attached here because the fragment manager adds it to the container.
        View view = inflater.inflate(R.layout.search_results_list_view, container, false);

        // Fills the InjectView fields from this view; onActivityCreated reads them, so this must
        // run first.
        Views.inject(this, view);

        LocalisationHelper.localise(view);

        return view;
    }

    @Override
    public void onActivityCreated (Bundle saved)
    {
        super.onActivityCreated(saved);

        // The accept dialog always starts hidden, even when state is restored; only the list
        // visibility and the last term come back.
        acceptDialog.setVisibility(View.GONE);

        if (saved != null)
        {
            resultsListView.setVisibility(saved.getBoolean("show_results", false) ? View.VISIBLE : View.GONE);
            lastSearchTerm = saved.getString("term");
        }

        // The cast requires an AppCompatActivity host; the search bar replaces the action bar's
        // custom view further down.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        // Inflated without a parent because it becomes the action bar's custom view below.
        View customSearch = LayoutInflater.from(getActivity()).inflate(R.layout.search_actionbar, null);

        LocalisationHelper.localise(customSearch);

        searchInput = customSearch.findViewById(R.id.search_input);

        search = customSearch.findViewById(R.id.search);

        actionView = customSearch.findViewById(R.id.action);

        territory = customSearch.findViewById(R.id.territory);

        searchProgress = customSearch.findViewById(R.id.search_progress);

        search.setContentDescription(LocalisationHelper.localise("_CLEAR_SEARCH_TEXT"));

        // territories and territories_code are parallel arrays; index 0 gives the default name and
        // its code.
        territoryCode = getResources().getStringArray(R.array.territories_code)[0];
        String territoryString = getResources().getStringArray(R.array.territories)[0];

        territory.setText(territoryString);
        territory.setContentDescription(LocalisationHelper.localise("_DROP_DOWN_MENU",
                new Mapping("NAME", territoryString)));

        // Let the user pick a territory from the
        // list and store its matching code.
        territory.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

                builder.setTitle(LocalisationHelper.localise("_SETUP_LOCATION_SELECT_TERRITORY"));

                builder.setItems(R.array.territories, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick (DialogInterface dialog, int which)
                    {
                        // which is the chosen row, and the same index picks the matching code from
                        // territories_code.
                        String territoryString = getResources().getStringArray(R.array.territories)[which];

                        territory.setText(territoryString);

                        territoryCode = getResources().getStringArray(R.array.territories_code)[which];

                        territory.setContentDescription(LocalisationHelper
                                .localise("_DROP_DOWN_MENU",
                                        new Mapping("NAME",
                                                territoryString)));

                        // Reruns the current text immediately so that results reflect the new
                        // territory; the view argument is not used.
                        onSearchClick(null);
                    }
                });

                builder.show();
            }
        });

        resultsAdapter = new LocationResultsAdapter(getActivity());

        resultsListView.setAdapter(resultsAdapter);

        resultsListView.setOnItemClickListener(this);

        // Clearing the text fires the TextWatcher with an empty string, which cancels any pending
        // search and clears the results.
        actionView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                // Clear search if we are showing it.
                if (search.getVisibility() == View.VISIBLE)
                {
                    searchInput.setText("");

                    transitionToSearchDialog();
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count)
            {
                // Each change of 2 or more characters pushes the search back to 1500 ms after the
                // last keystroke; typing "Leeds" quickly therefore posts one search, 1.5 s after
                // the "s". Shorter text cancels the pending search and clears the list. A
                // 2-character term is still posted, but searchTerm treats it as too short.
                if (s.toString().length() >= 2)
                {
                    timeRunnable.searchTerm = s.toString().trim();

                    timeHandler.removeCallbacks(timeRunnable);
                    timeHandler.postDelayed(timeRunnable, 1500);
                }
                else
                {
                    clearResults();

                    timeHandler.removeCallbacks(timeRunnable);
                }
            }

            @Override
            public void afterTextChanged (Editable s) {}
        });

        // Long press is disabled, and the action-mode callbacks below return false, so no copy or
        // paste menu appears on the input.
        searchInput.setLongClickable(false);

        searchInput.setCustomSelectionActionModeCallback(new ActionMode.Callback()
        {
            @Override
            public boolean onCreateActionMode (ActionMode actionMode, Menu menu)
            {
                return false;
            }

            @Override
            public boolean onPrepareActionMode (ActionMode actionMode, Menu menu)
            {
                return false;
            }

            @Override
            public boolean onActionItemClicked (ActionMode actionMode, MenuItem menuItem)
            {
                return false;
            }

            @Override
            public void onDestroyActionMode (ActionMode actionMode) {}
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction (TextView v, int actionId, KeyEvent event)
            {
                // The keyboard's search key hides the keyboard and searches at once with zero
                // delay, replacing any debounced post; this path does not trim the text.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    InputMethodManager imm =
                            (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    timeRunnable.searchTerm = ((EditText)v).getText().toString();

                    timeHandler.removeCallbacks(timeRunnable);
                    timeHandler.postDelayed(timeRunnable, 0);

                    return true;
                }

                return false;
            }
        });

        actionBar.setCustomView(customSearch);
        actionBar.setDisplayShowCustomEnabled(true);

        // Assumes the action bar is built on a Toolbar; removing its padding and insets lets the
        // custom search bar span the full width.
        Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0,0);
    }

    @Override
    public void onSaveInstanceState (Bundle outState)
    {
        // Keys are read back in onActivityCreated.
        outState.putBoolean("show_results", resultsListView.getVisibility() == View.VISIBLE);
        outState.putString("term", lastSearchTerm);

        super.onSaveInstanceState(outState);
    }

    // -----------------------
    // Event handlers
    // -----------------------

    @Views.OnClick
    public void onSearchClick (View v)
    {
        // Shows the spinner, posts the trimmed text with zero delay so that any debounced post is
        // replaced, and blocks result taps until the geocoder answers.
        search.setVisibility(View.INVISIBLE);
        searchProgress.setVisibility(View.VISIBLE);
        timeRunnable.searchTerm = searchInput.getText().toString().trim();

        timeHandler.removeCallbacks(timeRunnable);
        timeHandler.postDelayed(timeRunnable, 0);

        isClickable = false;
    }

    /**
     * Runs from the Handler. A term of 2 or fewer characters, or one equal to lastSearchTerm,
     * resets the spinner and cancels any running task, without a request; a term such as "Le" also
     * clears the list. Any other term cancels the old task and starts a new geocode.
     */
    private synchronized void searchTerm (final String term)
    {
        FragmentActivity activity = getActivity();
        if (activity == null)
        {
            return;
        }

        if ((term.length() <= 2) || lastSearchTerm.equals(term))
        {
            // Too short or already searched.
            search.setVisibility(View.VISIBLE);
            searchProgress.setVisibility(View.GONE);

            // Cancels the earlier geocoding task if one exists.
            if (searchClient != null)
            {
                acceptDialog.setVisibility(View.GONE);
                searchClient.cancel(true);
            }

            if (term.length() <= 2)
            {
                clearResults();
            }

            acceptDialog.setVisibility(View.GONE);
        }
        else
        {
            if (searchClient != null)
            {
                searchClient.cancel(true);
            }

            search.setVisibility(View.INVISIBLE);
            searchProgress.setVisibility(View.VISIBLE);

            // For example, "Leeds" with "England" showing in the territory view sends "Leeds,
            // England".
            lastSearchTerm = term + ", " + territory.getText().toString();

            // The listener callbacks update the views, and each outcome sets isClickable back to
            // true.
            searchClient = Bearing.with(activity)
                    .geocode(lastSearchTerm)
                    .listen(new GeocodingTask.Listener()
                    {
                        @Override
                        public void onSuccess (List<Address> results)
                        {
                            search.setVisibility(View.VISIBLE);
                            searchProgress.setVisibility(View.GONE);

                            ArrayList<Address> addresses = new ArrayList<>();

                            if (results != null)
                            {
                                // Drops null addresses and those with no country code; the rest
                                // are kept only if their code contains territoryCode, which is a
                                // substring test and not an equality test.
                                for (Address address : results)
                                {
                                    if (address != null &&
                                        address.getCountryCode() != null &&
                                        address.getCountryCode().contains(territoryCode))
                                    {
                                        addresses.add(address);
                                    }
                                }
                            }

                            resultsAdapter.setItems(addresses);

                            // The list is shown only when addresses survive the filter and both
                            // the query and the raw term are longer than 2 characters; otherwise
                            // the not-found snackbar appears.
                            if ((addresses.size() > 0) &&
                                lastSearchTerm.length() > 2 &&
                                term.trim().length() > 2)
                            {
                                searchCard.setVisibility(View.VISIBLE);
                                resultsListView.setVisibility(View.VISIBLE);

                                if (onSearchEventListener != null)
                                {
                                    onSearchEventListener.onLiveResultsBegan();
                                }

                                hideNotFoundSearchTermSnackBar();
                            }
                            else
                            {
                                acceptDialog.setVisibility(View.GONE);
                                resultsListView.setVisibility(View.GONE);

                                if (onSearchEventListener != null)
                                {
                                    onSearchEventListener.onLiveResultsEnded();
                                }

                                // When nothing was found and the platform has no Geocoder backend,
                                // a non-fatal exception is recorded with Crashlytics for
                                // diagnosis.
                                if (!Geocoder.isPresent())
                                {
                                    FirebaseCrashlytics.getInstance()
                                        .recordException(
                                            new IllegalStateException(
                                                "There is no geocoder on this device. See ARCEM-670"));
                                }

                                showNotFoundSearchTermSnackBar();
                            }

                            resultsAdapter.notifyDataSetChanged();

                            isClickable = true;
                        }

                        @Override
                        public void onFailure ()
                        {
                            // On failure, a no-network message is shown, and the list and accept
                            // dialog are hidden and emptied as in clearResults.
                            ViewUtils.displayMessage(resultsListView,
                                    LocalisationHelper.localise("_SETUP_LOCATION_NO_NETWORK"),
                                    false);

                            acceptDialog.setVisibility(View.GONE);
                            resultsListView.setVisibility(View.GONE);

                            if (onSearchEventListener != null)
                            {
                                onSearchEventListener.onLiveResultsEnded();
                            }

                            resultsAdapter.setItems(new ArrayList<Address>());
                            resultsAdapter.notifyDataSetChanged();

                            isClickable = true;
                        }
                    })
                    .start();
        }
    }

    private void hideNotFoundSearchTermSnackBar ()
    {
        if (notFoundSnackBar != null)
        {
            notFoundSnackBar.dismiss();
        }
    }

    /**
     * Skipped when the fragment has no context, since the snackbar needs an attached view.
     */
    private void showNotFoundSearchTermSnackBar ()
    {
        if (getContext() != null)
        {
            if (notFoundSnackBar == null)
            {
                notFoundSnackBar = ViewUtils.createMessage(searchCard,
                        LocalisationHelper.localise("_LOCATION_NOT_FOUND"),
                        false);
            }

            notFoundSnackBar.show();
        }
    }

    /**
     * Empties and hides the list and reports to the listener that live results ended.
     */
    private void clearResults ()
    {
        resultsAdapter.setItems(new ArrayList<Address>());
        resultsAdapter.notifyDataSetChanged();
        resultsListView.setVisibility(View.GONE);

        if (onSearchEventListener != null)
        {
            onSearchEventListener.onLiveResultsEnded();
        }
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id)
    {
        // Taps are ignored with no listener or while a search is running; position indexes the
        // adapter's current items.
        if ((onSearchEventListener != null) && isClickable)
        {
            Address address = resultsAdapter.getItem(position);

            onSearchEventListener.onSearchItemClick(address);
        }
    }

    /**
     * Returns true when Back was consumed. An open accept dialog returns to the search first, then
     * a non-empty result list is cleared; otherwise it returns false so the host handles Back.
     */
    public boolean handleBackPress ()
    {
        if (showingAcceptDialog)
        {
            transitionToSearchDialog();

            return true;
        }
        else if (resultsAdapter.getCount() > 0)
        {
            resultsAdapter.clear();
            resultsAdapter.notifyDataSetChanged();
            resultsListView.setVisibility(View.GONE);

            if (onSearchEventListener != null)
            {
                onSearchEventListener.onLiveResultsEnded();
            }

            return true;
        }

        return false;
    }

    /**
     * Hides the list and shows the accept dialog for address, but hides it again when
     * setAcceptDialogText reports no locality, country name or feature name. The click listeners
     * capture this address and are replaced on each call.
     */
    public void transitionToAcceptDialog (final Address address)
    {
        resultsListView.setVisibility(View.GONE);
        acceptDialog.setVisibility(View.VISIBLE);

        if (!setAcceptDialogText(address))
        {
            acceptDialog.setVisibility(View.GONE);
        }

        if (onSearchEventListener != null)
        {
            onSearchEventListener.onLiveResultsEnded();
        }

        searchCard.setClickable(true);

        editRadius.setClickable(true);
        editRadius.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                onSearchEventListener.onEditRadiusClicked(address);
            }
        });

        accept.setClickable(true);
        accept.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View view)
            {
                if (onSearchEventListener != null)
                {
                    onSearchEventListener.onAddressAccepted(address);
                }
            }
        });

        showingAcceptDialog = true;
    }

    private boolean setAcceptDialogText (Address address)
    {
        // The host's radius in metres is converted to whole miles, rounded, and never less than 1,
        // so a radius that rounds to 0 shows as "1 mi". The cast requires a SearchLocationActivity
        // host.
        int distanceMiles = (int)Math.max(1, Math.round(((SearchLocationActivity)getActivity())
                .getRadiusMetres() / Constants.MILES_TO_METERS_CONVERSION));

        locationRadiusText.setText(LocalisationHelper.localise("_SETUP_LOCATION_AREA_LABEL_TITLE_SUBTITLE",
                new Mapping("DISTANCE",
                        Integer.toString(distanceMiles) + " mi"),
                new Mapping("PLACENAME",
                        address.getAddressLine(0))));

        // True when at least one of locality, country name or feature name is non-empty.
        return (!TextUtils.isEmpty(address.getLocality()) ||
                !TextUtils.isEmpty(address.getCountryName()) ||
                !TextUtils.isEmpty(address.getFeatureName()));
    }

    /**
     * Shows the search controls and hides the card and accept dialog, then shows the card and list
     * again if the adapter still holds results from the last search.
     */
    public void transitionToSearchDialog ()
    {
        searchInput.setVisibility(View.VISIBLE);
        search.setVisibility(View.VISIBLE);
        searchCard.setVisibility(View.GONE);

        showingAcceptDialog = false;

        acceptDialog.setVisibility(View.GONE);
        if (resultsAdapter.getCount() > 0)
        {
            searchCard.setVisibility(View.VISIBLE);

            resultsListView.setVisibility(View.VISIBLE);

            if (onSearchEventListener != null)
            {
                onSearchEventListener.onLiveResultsBegan();
            }
        }
    }
}
