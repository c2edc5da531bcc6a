/*
 * Holds typed references to the views of the pager card layout. These are a RecyclerView list, a
 * ComposeView, search and menu controls, a swipe-refresh container and three included layouts.
 * inflate builds the tree and hands it to bind, which looks up ten ids in a fixed order. For the
 * no_data, progressbar_view and toolbar includes, bind turns the found view into a nested binding
 * before the next lookup. Everything is passed to the private constructor only after all lookups
 * succeed; the first missing id ends bind with a NullPointerException.
 */
package com.fenmetix.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenmetix.client.R;

public final class PagerCardViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView cardList;

  @NonNull
  public final ComposeView composeGuestCard;

  @NonNull
  public final ActionMenuView historyViewAmCategory;

  @NonNull
  public final SearchView historyViewSvFilter;

  @NonNull
  public final RelativeLayout historyViewTabNavigationBar;

  /**
   * Nested binding for the no_data include; its TextView is reached as noData.tvNoData.
   */
  @NonNull
  public final NoDataBinding noData;

  @NonNull
  public final ProgressbarViewBinding progressbarView;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final LinearLayout ticketContainer;

  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Arguments must follow the order used in bind's final call; rootView and
   * historyViewTabNavigationBar share a type, so swapping them would compile but wire fields to
   * the wrong views.
   */
  private PagerCardViewBinding(@NonNull RelativeLayout rootView, @NonNull RecyclerView cardList,
      @NonNull ComposeView composeGuestCard, @NonNull ActionMenuView historyViewAmCategory,
      @NonNull SearchView historyViewSvFilter, @NonNull RelativeLayout historyViewTabNavigationBar,
      @NonNull NoDataBinding noData, @NonNull ProgressbarViewBinding progressbarView,
      @NonNull SwipeRefreshLayout swipeContainer, @NonNull LinearLayout ticketContainer,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.cardList = cardList;
    this.composeGuestCard = composeGuestCard;
    this.historyViewAmCategory = historyViewAmCategory;
    this.historyViewSvFilter = historyViewSvFilter;
    this.historyViewTabNavigationBar = historyViewTabNavigationBar;
    this.noData = noData;
    this.progressbarView = progressbarView;
    this.swipeContainer = swipeContainer;
    this.ticketContainer = ticketContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PagerCardViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerCardViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false in the inflater call; a true attachToParent adds the root with addView
    // and so needs a non-null parent.
    View root = inflater.inflate(R.layout.pager_card_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerCardViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // On break, id holds the last id assigned, which is the one whose lookup returned null.
    missingId: {
      id = R.id.cardList;
      RecyclerView cardList = ViewBindings.findChildViewById(rootView, id);
      if (cardList == null) {
        break missingId;
      }

      id = R.id.compose_guest_card;
      ComposeView composeGuestCard = ViewBindings.findChildViewById(rootView, id);
      if (composeGuestCard == null) {
        break missingId;
      }

      id = R.id.history_view_am_category;
      ActionMenuView historyViewAmCategory = ViewBindings.findChildViewById(rootView, id);
      if (historyViewAmCategory == null) {
        break missingId;
      }

      id = R.id.history_view_sv_filter;
      SearchView historyViewSvFilter = ViewBindings.findChildViewById(rootView, id);
      if (historyViewSvFilter == null) {
        break missingId;
      }

      id = R.id.history_view_tab_navigation_bar;
      RelativeLayout historyViewTabNavigationBar = ViewBindings.findChildViewById(rootView, id);
      if (historyViewTabNavigationBar == null) {
        break missingId;
      }

      id = R.id.no_data;
      View noData = ViewBindings.findChildViewById(rootView, id);
      if (noData == null) {
        break missingId;
      }
      // NoDataBinding.bind runs right away and can throw on its own. If no_data exists but has no
      // tv_noData child, the exception names tv_noData, and the lookups from progressbar_view on
      // never run.
      NoDataBinding binding_noData = NoDataBinding.bind(noData);

      id = R.id.progressbar_view;
      View progressbarView = ViewBindings.findChildViewById(rootView, id);
      if (progressbarView == null) {
        break missingId;
      }
      // As with no_data, the found view is wrapped at once, so any exception from
      // ProgressbarViewBinding.bind leaves bind before swipe_container is searched.
      ProgressbarViewBinding binding_progressbarView = ProgressbarViewBinding.bind(progressbarView);

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.ticketContainer;
      LinearLayout ticketContainer = ViewBindings.findChildViewById(rootView, id);
      if (ticketContainer == null) {
        break missingId;
      }

      // The toolbar is checked last, so a layout missing both toolbar and cardList reports
      // cardList.
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // Only reached with all ten lookups done; the cast requires a RelativeLayout root.
      return new PagerCardViewBinding((RelativeLayout) rootView, cardList, composeGuestCard,
          historyViewAmCategory, historyViewSvFilter, historyViewTabNavigationBar, binding_noData,
          binding_progressbarView, swipeContainer, ticketContainer, binding_toolbar);
    }
    // Resolves the numeric id to its resource name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
