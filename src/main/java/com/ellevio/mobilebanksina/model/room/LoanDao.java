/*
 * Declares the data-access operations for LoanRoom rows: plain, ordered and filtered selects,
 * single or bulk insert, update, delete and clearing.
 */
package com.ellevio.mobilebanksina.model.room;

import java.util.List;

public interface LoanDao {

    List<LoanRoom> select();

    List<LoanRoom> selectOrderByType();

    List<LoanRoom> selectChosen();

    void insert(LoanRoom list);

    void insert(List<LoanRoom> list);

    void delete(LoanRoom number);

    void update(LoanRoom number);

    void deleteAll();

}
