package com.ellevio.mobilebanksina.model.room;

import java.util.List;

/**
 * Data access to the loaninstallment table (LoanInstallmentRoom). Its implementation,
 * LoanInstallmentDao_Impl, is written by hand in the way Room writes one; every query returns a
 * list, empty when nothing matches.
 */
public interface LoanInstallmentDao {

    void insert(List<LoanInstallmentRoom> loanInstallmentRoomList);

    void delete(LoanInstallmentRoom loanInstallmentRoom);

    void update(LoanInstallmentRoom loanInstallmentRoom);

    void deleteAll();

    List<LoanInstallmentRoom> select();

    List<LoanInstallmentRoom> selectById(int id);

    List<LoanInstallmentRoom> selectByLoanNumber(String loanNumber);
}
