/*
 * Click and long-click hooks for a FavoriteRoom, each given the clicked View and an ExpandCallback
 * for that item.
 */
package com.ellevio.mobilebanksina.listener;

import android.view.View;

import com.ellevio.mobilebanksina.model.room.FavoriteRoom;

public interface FavoriteClickCallback {
    void onFavoriteClick(View clicked, FavoriteRoom favoriteRoom, ExpandCallback expandCallback);

    void onFavoriteLongClick(View clicked, FavoriteRoom favoriteRoom, ExpandCallback expandCallback);
}
