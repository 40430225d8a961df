/*
 * Declares the data-access operations for FavoriteRoom rows: each category of favourite has a
 * select-all query and most have a lookup taking a number string, alongside insert, update, delete
 * and a full wipe.
 */
package com.ellevio.mobilebanksina.model.room;

import java.util.List;

public interface FavoriteDao {

    List<FavoriteRoom> select();

    /**
     * Overloaded to store one entity or a whole list in one call.
     */
    void insert(FavoriteRoom list);

    void insert(List<FavoriteRoom> list);

    List<FavoriteRoom> selectDeposits();

    List<FavoriteRoom> selectDepositsByNumber(String number);

    List<FavoriteRoom> selectCards();

    List<FavoriteRoom> selectCardsByNumber(String number);

    List<FavoriteRoom> selectIbans();

    List<FavoriteRoom> selectIbansByNumber(String number);

    List<FavoriteRoom> selectLoans();

    List<FavoriteRoom> selectLoansByNumber(String number);

    List<FavoriteRoom> selectBills();

    List<FavoriteRoom> selectBillById(String number );

    List<FavoriteRoom> selectGasBills();

    List<FavoriteRoom> selectPlates();

    List<FavoriteRoom> selectPlateByNumber(String number);

    List<FavoriteRoom> selectMobiles();

    List<FavoriteRoom> selectMobilesByNumber(String number);

    List<FavoriteRoom> selectBarcodes();

    List<FavoriteRoom> selectCardServiceCards();

    List<FavoriteRoom> selectCardServiceCardsByNumber(String number);

    List<FavoriteRoom> selectForSync();

    /**
     * Delete and update take a whole FavoriteRoom rather than a number, despite the parameter
     * name.
     */
    void delete(FavoriteRoom number);

    void update(FavoriteRoom number);

    void deleteAll();


}
