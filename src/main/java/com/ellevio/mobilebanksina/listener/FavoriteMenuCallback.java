/*
 * Open and close hooks for a favorite's option menu, each given the menu View, its FavoriteRoom
 * and an ExpandCallback.
 */
package com.ellevio.mobilebanksina.listener;

import android.view.View;

import com.ellevio.mobilebanksina.model.room.FavoriteRoom;

public interface FavoriteMenuCallback {
    void onFavoriteMenuOpen(View favoriteOptionMenu, FavoriteRoom clickedFavoriteRoom, ExpandCallback expandCallback);
    void onFavoriteMenuClose(View favoriteOptionMenu, FavoriteRoom clickedFavoriteRoom, ExpandCallback expandCallback);
}
