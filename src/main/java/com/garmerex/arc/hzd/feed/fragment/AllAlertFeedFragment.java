/*
 * Shows the user's alert feed as a paged list with swipe-to-refresh. Cached alerts are shown
 * first, then page 1 is fetched from the alerts API, and later pages are requested as the list is
 * scrolled to its end. Each response passes through handleResponse, which drops alerts without a
 * location, merges later pages onto the items already shown, regroups them by date via setContent
 * and writes them back to the cache. The page, timestamp, isMore and isLoading fields are shared
 * by the scroll listener, the load call and the response callbacks. A data observer maps the
 * adapter's contents to one of the bit-flag screen states.
 */
package com.garmerex.arc.hzd.feed.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garmerex.alerts.manager.AlertsAPIManager;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.arc.controller.AlertFeedController;
import com.garmerex.arc.controller.adapter.AllAlertsAdapter;
import com.garmerex.arc.controller.adapter.base.HeaderViewRecyclerAdapter;
import com.garmerex.arc.controller.handler.AlertsResponseHandler;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.hzd.feed.AlertDetailsActivity;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.event.MonitoredLocationChangedEvent;
import com.garmerex.arc.lib.helper.BusHelper;
import com.garmerex.arc.lib.helper.CacheHelper;
import com.garmerex.arc.lib.manager.UserManager;
import com.garmerex.arc.lib.util.AlertUtils;
import com.garmerex.arc.lib.util.DateUtils;
import com.garmerex.arc.lib.util.ViewUtils;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.arc.view.holder.AlertViewHolder;
import com.garmerex.sharedclasses.error.ResponseError;
import com.garmerex.sharedclasses.handler.Response;
import com.garmerex.sharedclasses.manager.ResponseManager;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

@Views.Injectable
public class AllAlertFeedFragment extends Fragment implements Response<List<Alert>>, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AlertViewHolder.AlertListener {

  /**
   * These are bit flags for setViewVisibility. Only LIST_ALERTS sets the low bit that shows the
   * list, so each other flag shows the empty container with one of its messages.
   */
  public static final int LIST_ALERTS = 0x01;
  public static final int LIST_OLD_ALERTS = 0x1000;
  public static final int LIST_NO_ALERTS = 0x100;
  public static final int LIST_API_FAILED = 0x1000000;

  protected HeaderViewRecyclerAdapter<AllAlertsAdapter> adapter;

  @Views.InjectView(R.id.swipe_container)
  protected SwipeRefreshLayout swipeRefreshLayout;
  @Views.InjectView(R.id.recycler_view)
  protected RecyclerView recyclerView;

  @Views.InjectView(R.id.empty_container)
  protected View emptyView;
  @Views.InjectView(R.id.no_alerts)
  protected View noAlertsView;
  @Views.InjectView(R.id.api_failed)
  protected View apiFailedView;
  @Views.InjectView(R.id.no_new_alerts)
  protected View noNewAlertsView;

  @Views.InjectView(R.id.show_old_alerts)
  private TextView showOldAlertsView;
  @Views.InjectView(R.id.alert_help)
  private Button alertHelp;
  private final UserManager userManager = AppConfiguration.getInstance().getUserManager();
  private final AlertsAPIManager alertsApi = AppConfiguration.getInstance().getAlertsAPI();

  /**
   * Request time of page 1, reused for every later page so all pages of one load share the same
   * anchor; it is zero until the first load.
   */
  protected long timestamp = 0L;
  protected int page = 0;
  /**
   * isMore mirrors the last response's hasMorePages, and isLoading blocks a second request while
   * one is pending; both gate the scroll listener.
   */
  protected boolean isMore = false;
  protected boolean isLoading = false;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    final View fragView = inflater.inflate(R.layout.alert_list_view, container, false /* attachToRoot */);
    Views.inject(this, fragView);
    LocalisationHelper.localise(fragView);
    alertHelp.setOnClickListener(this);
    swipeRefreshLayout.setOnRefreshListener(this);
    swipeRefreshLayout.setColorSchemeResources(R.color.arc_red);
    recyclerView.setVisibility(View.VISIBLE);
    showOldAlertsView.setPaintFlags(showOldAlertsView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    return fragView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    BusHelper.getInstance().register(this);
    adapter = new HeaderViewRecyclerAdapter<>(new AllAlertsAdapter());
    adapter.getWrappedAdapter().setListener(this);
    // Each notifyDataSetChanged, including the one in handleResponse, re-evaluates which screen
    // state to show.
    adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        checkRecyclerEmpty();
      }
    });
    // Cached alerts fill the list at once; the onRefresh call below then replaces them with page 1
    // from the API.
    setContent(CacheHelper.loadAlertsCache(getActivity()));
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    recyclerView.setAdapter(adapter);
    // This must follow setLayoutManager, because setupPagination casts getLayoutManager() to
    // LinearLayoutManager.
    setupPagination();
    onRefresh();

    sendStat();
  }

  protected void sendStat() {
    AppConfiguration.getInstance().getAnalyticsManager().sendPage("All Alerts");
  }

  @Override
  public void onDestroy() {
    BusHelper.getInstance().unregister(this);
    super.onDestroy();
  }

  private void setupPagination() {
    final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!isLoading && isMore) {
          final int visibleItemCount = layoutManager.getChildCount();
          final int totalItemCount = layoutManager.getItemCount();
          // When every item fits on screen the offset is zero, so the sum reaches the total and
          // the next page is requested. Example: 10 visible, first visible at 40 and 50 in total
          // gives 10 + 40 >= 50, so page + 1 is loaded.
          final int offset = visibleItemCount < totalItemCount ? layoutManager.findFirstVisibleItemPosition() : 0;

          if (visibleItemCount + offset >= totalItemCount) {
            loadFromApi(++page, false);
          }
        }
      }
    });
  }

  /**
   * Chooses the screen state from the wrapped adapter, ignoring footers. No items shows the
   * no-alerts message. On page 1, a first item whose effective date is more than 30 days before
   * now shows the no-new-alerts message with the list hidden. Otherwise the list is shown, and a
   * null effective date counts as recent.
   */
  protected void checkRecyclerEmpty() {
    if (adapter.getWrappedAdapter().getItemCount() == 0) {
      setViewVisibility(LIST_NO_ALERTS);
    } else {
      Calendar cal = Calendar.getInstance();
      cal.add(Calendar.DATE, -30);

      Alert lastAlert = adapter.getWrappedAdapter().getItems().get(0);
      String effectiveDate = lastAlert.getTimestamps().getEffective();
      Date effective = null;
      if (effectiveDate != null) {
        effective = DateUtils.getDate(effectiveDate);
      }
      if (effective != null && effective.before(cal.getTime()) && page == 1) {
        setViewVisibility(LIST_OLD_ALERTS);
      } else {
        setViewVisibility(LIST_ALERTS);
      }
    }
  }

  protected void setViewVisibility(int ui) {
    // -1 hides both the list and the empty container, leaving only the refresh spinner; onRefresh
    // uses it.
    if (ui == -1) {
      emptyView.setVisibility(View.GONE);
      recyclerView.setVisibility(View.GONE);
      return;
    }

    boolean showAlerts = (ui & LIST_ALERTS) == LIST_ALERTS;

    emptyView.setVisibility(showAlerts ? View.GONE : View.VISIBLE);
    recyclerView.setVisibility(showAlerts ? View.VISIBLE : View.GONE);

    // All three messages are reset before the flags turn on the requested ones, so flags can be
    // combined with bitwise or.
    noAlertsView.setVisibility(View.GONE);
    apiFailedView.setVisibility(View.GONE);
    noNewAlertsView.setVisibility(View.GONE);

    if ((ui & LIST_NO_ALERTS) == LIST_NO_ALERTS) {
      noAlertsView.setVisibility(View.VISIBLE);
    }
    if ((ui & LIST_API_FAILED) == LIST_API_FAILED) {
      apiFailedView.setVisibility(View.VISIBLE);
    }
    if ((ui & LIST_OLD_ALERTS) == LIST_OLD_ALERTS) {
      noNewAlertsView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Requests one page, and page 1 takes a new timestamp. The handler is registered with
   * ResponseManager under getResponseKey() before the API call, so this fragment's handleResponse
   * or handleError receives the result.
   */
  protected void loadFromApi(int page, boolean refresh) {
    if (page == 1) {
      timestamp = System.currentTimeMillis();
    }
    this.page = page;
    isLoading = true;
    if (refresh) {
      swipeRefreshLayout.setRefreshing(true);
    }

    final AlertsResponseHandler alertsHandler = new AlertsResponseHandler(getContext(), userManager.getUser());
    ResponseManager.getInstance().addResponse(getResponseKey(), alertsHandler, this);
    alertsApi.getUserAlerts(userManager.getUser(), timestamp, page, alertsHandler);
  }

  @Override
  public void handleResponse(List<Alert> response, boolean hasMorePages) {

    // The response can arrive after the fragment has left its activity; nothing is touched then.
    if (getActivity() == null) {
      return;
    }

    isLoading = false;
    isMore = hasMorePages;
    if (response != null && getActivity() != null) {
      Iterator<Alert> alerts = response.iterator();
      while (alerts.hasNext()) {
        Alert a = alerts.next();
        if (a.getLocation() == null) {
          alerts.remove();
        }
      }
      // For a later page the items already shown are put in front, so setContent receives the
      // whole feed and regroups it; page 1 replaces the list.
      if (page > 1) {
        response.addAll(0, adapter.getWrappedAdapter().getItems());
      }
      setContent(response);
      // Adds the loading footer while more pages remain and removes it on the last page.
      checkFooters(hasMorePages);

      adapter.notifyDataSetChanged();
      // The cache stores the merged items, so the next start shows everything loaded so far.
      CacheHelper.updateAlertsCache(getActivity(), adapter.getWrappedAdapter().getItems());
    }
    swipeRefreshLayout.setRefreshing(false);
  }

  private void setContent(List<Alert> alerts) {

    HashMap<AlertFeedController.DateGroup, List<Alert>> list = AlertFeedController.groupAndSortAlertsByDate(alerts);
    if (!showDeletedAlerts()) {
      list = AlertFeedController.removeDeleted(getActivity(), list);
    }
    adapter.getWrappedAdapter().setItems(list);
  }

  protected void checkFooters(boolean isMore) {
    if (isMore && adapter.getFooterCount() == 0) {
      adapter.addFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.loading_footer_view, recyclerView, false));
    } else if (!isMore && adapter.getFooterCount() > 0) {
      adapter.removeFooterView(0);
    }
  }

  @Override
  public void handleError(ResponseError error) {

    if (getActivity() == null) {
      return;
    }

    swipeRefreshLayout.setRefreshing(false);
    isLoading = false;
    // A later page that failed is asked for again on the next scroll to the end.
    if (page > 1) {
      page--;
    }

    if (error != null) {
      String errorMessage = error.getDisplayMessage();
      ViewUtils.displayMessage(swipeRefreshLayout, "There was an error: " + errorMessage, false);
      // The failed-API message replaces the screen only when no HTTP response code came back and
      // nothing is listed; otherwise the list stays and only the message is shown.
      if ((error.getConnectionInfo() == null || error.getConnectionInfo().responseCode == 0)
          && adapter.getWrappedItemCount() == 0) {
        setViewVisibility(LIST_API_FAILED);
      }
    }
  }


  @Override
  public void onAlertClicked(View view, Alert alert) {
    Intent intent = new Intent(getActivity(), AlertDetailsActivity.class);
    intent.putExtra("alert", alert);
    startActivity(intent);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {

      case R.id.alert_help:
        AlertUtils.launchAlertHelp(getActivity());
        break;
    }
  }

  @Views.OnClick
  public void onShowOldAlertsClick(View view) {
    setViewVisibility(LIST_ALERTS);
  }

  @Subscribe
  public void onMonitoredLocationChanged(MonitoredLocationChangedEvent event) {
    // A local save only redraws the rows; a remote save reloads from page 1.
    switch (event.getSyncStatus()) {
      case SAVED_LOCALLY:
        adapter.notifyDataSetChanged();
        break;

      case SAVED_REMOTELY:
        onRefresh();
        break;

      default:

    }
  }

  @Override
  public void onRefresh() {
    // The list is hidden during a full reload only when it was empty or showing the failure
    // message, so existing alerts stay visible while refreshing.
    if (adapter.getWrappedItemCount() == 0 || apiFailedView.getVisibility() == View.VISIBLE) {
      setViewVisibility(-1);
    }
    loadFromApi(1, true);
  }

  @Views.OnClick(R.id.refresh_list_button)
  public void onRefreshAlertsButtonClicked() {
    onRefresh();
  }

  protected String getResponseKey() {
    return "alerts_list";
  }

  /**
   * Returning true skips AlertFeedController.removeDeleted in setContent; a subclass returning
   * false filters deleted alerts out.
   */
  protected boolean showDeletedAlerts() {
    return true;
  }
}
