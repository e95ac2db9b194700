/*
 * User actions the recents screen sends to RecentViewModel.handle; pull to refresh is the only
 * one.
 */
package com.dortevik.mobile.v2.recent.view

sealed class RecentUserAction {
    object PullToRefreshAction : RecentUserAction()
}
