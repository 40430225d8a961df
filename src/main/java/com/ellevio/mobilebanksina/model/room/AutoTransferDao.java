/*
 * Data access contract for stored auto-transfer rows: insert, update and delete single rows,
 * insert a list, clear everything, and list all rows or filter them by serial or by deposit
 * number.
 */
package com.ellevio.mobilebanksina.model.room;

import java.util.List;

public interface AutoTransferDao {
    void insert(AutoTransferRoom autoTransferRoom);

    void update(AutoTransferRoom autoTransferRoom);

    void delete(AutoTransferRoom autoTransferRoom);

    void deleteAll();

    void insert(List<AutoTransferRoom> autoTransferRoomList);

    List<AutoTransferRoom> select();

    List<AutoTransferRoom> selectBySerial(String serialNumber);

    List<AutoTransferRoom> selectByDepositNumber(String depositNumber);
}
