/*
 * Defines the app's SQLite schema of twenty-two tables and opens the database through Room's
 * open-helper machinery. createOpenHelper wraps a delegate in a RoomOpenHelper. The delegate
 * creates, drops and checks every table and runs registered callbacks when the file is created or
 * opened. createInvalidationTracker names the same tables so observers hear about writes to them,
 * and clearAllTables empties them all in one transaction. Each DAO getter builds its
 * implementation once, lazily, and shares it across threads through a volatile field guarded by a
 * lock on this database. The table list appears in five places (create SQL, drop SQL, validation
 * maps, tracker names, delete statements), and all five must change together.
 */
package com.ellevio.mobilebanksina.model.room;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete database class. The abstract parent declares the DAO getters. This class supplies the
 * schema, the open helper, the invalidation tracker and one cached instance per DAO.
 */
public class HamrahBankSinaDatabase_Impl extends HamrahBankSinaDatabase {
  /**
   * Holds the lazily created DAO for the deposit getter. It is volatile so that a thread reading
   * it outside the lock sees a fully built object once another thread has assigned it. Each field
   * below follows the same rule and starts as null until its getter is first called.
   */
  private volatile DepositDao _depositDao;

  private volatile FavoriteDao _favoriteDao;

  private volatile CardDao _cardDao;

  private volatile LoanDao _loanDao;

  private volatile TransactionDao _transactionDao;

  private volatile TransactionLogDao _transactionLogDao;

  private volatile ChequePageDao _chequePageDao;

  private volatile ChequeBookDao _chequeBookDao;

  private volatile PushMessageDao _pushMessageDao;

  private volatile DashboardSettingDao _dashboardSettingDao;

  private volatile AutoTransferDao _autoTransferDao;

  private volatile PayaDao _payaDao;

  private volatile LoanInstallmentDao _loanInstallmentDao;

  private volatile DepositSummaryDao _depositSummaryDao;

  private volatile PFMCategoryDao _pFMCategoryDao;

  private volatile CommentDao _commentDao;

  private volatile BranchDao _branchDao;

  private volatile CityDao _cityDao;

  private volatile ContactDao _contactDao;

  private volatile ContactDetailDao _contactDetailDao;

  private volatile TransactionHistoryDao _transactionHistoryDao;

  private volatile TransactionHistoryStatementDao _transactionHistoryStatementDao;

  /**
   * This is the only DAO field whose name matches none of the tables created below. It is still
   * built and cached the same way as the others.
   */
  private volatile TransactionHistoryWithStatementDao _transactionHistoryWithStatementDao;

  /**
   * Builds the platform open helper. The returned helper decides whether to create, upgrade or
   * simply open the file, and it calls back into the delegate defined here for each case.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is constructed with version 17, the schema version the file is created at or
    // upgraded to. The two strings that close this call are the identity hash and a legacy hash.
    // RoomOpenHelper compares them with the hash stored in room_master_table, so an opened file
    // written under a different schema is rejected.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(17) {
      // Creates every table for a brand-new file. IF NOT EXISTS lets the same statements run again
      // after dropAllTables during a rebuild without failing on tables that remain. Column order
      // here is the order SQLite reports later. The column names and types must match the maps in
      // validateMigration exactly.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The deposit table has fifteen columns, and only id, choosen and isPfmEnabled reject
        // NULL. group is a SQL keyword, so the backquotes are required here and in any
        // hand-written query that names this column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `deposit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `choosen` INTEGER NOT NULL, `number` TEXT, `type` TEXT, `availableBalance` TEXT, `balance` TEXT, `currency` TEXT, `group` TEXT, `openningBranch` TEXT, `openningDate` TEXT, `owner` TEXT, `shaba` TEXT, `status` TEXT, `isPfmEnabled` INTEGER NOT NULL, `pfmStartDate` TEXT)");
        // The favorite table has nine columns. isSrc, isUpdated and retryCount are NOT NULL
        // integers, so an insert that omits any of them fails instead of storing NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favorite` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `number` TEXT, `name` TEXT, `description` TEXT, `type` TEXT, `title` TEXT, `isSrc` INTEGER NOT NULL, `isUpdated` INTEGER NOT NULL, `retryCount` INTEGER NOT NULL)");
        // The card table has eleven columns, and balance and availableBalance are stored as TEXT.
        // SQL comparisons on them are string comparisons: '9' sorts after '10', so ordering or
        // filtering by amount in a query gives textual, not numeric, results.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `card` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `choosen` INTEGER NOT NULL, `pan` TEXT, `bank` TEXT, `expireDate` TEXT, `issueDate` TEXT, `type` TEXT, `status` TEXT, `balance` TEXT, `availableBalance` TEXT, `cvv2` TEXT)");
        // The loan table is the widest here at twenty-three columns, and every amount and count
        // column is TEXT. Only id and choosen are NOT NULL, so every other field may come back
        // null when a row is read.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `loan` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `choosen` INTEGER NOT NULL, `amount` TEXT, `autoPaymentDeposit` TEXT, `beginDate` TEXT, `cbLoanNumber` TEXT, `countOfMaturedUnpaid` TEXT, `countOfPaid` TEXT, `countOfUnpaid` TEXT, `discount` TEXT, `endDate` TEXT, `loanNumber` TEXT, `loanRemainder` TEXT, `payNumber` TEXT, `penalty` TEXT, `preAmount` TEXT, `status` TEXT, `totalMaturedUnpaidAmount` TEXT, `totalPaidAmount` TEXT, `totalUnpaidAmount` TEXT, `type` TEXT, `piece` TEXT, `unpaid_amount` TEXT)");
        // transaction is a SQL keyword, which is why the table name is always backquoted,
        // including in the drop and delete statements below. pfm_id is the one NOT NULL column
        // besides id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `transaction` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `depositNumber` TEXT, `amount` TEXT, `date` TEXT, `description` TEXT, `remainderBalance` TEXT, `refNumber` TEXT, `serialNumber` TEXT, `pfm_id` INTEGER NOT NULL)");
        // The transactionlog table is a small four-column table, with date, description and type
        // all nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `transactionlog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` TEXT, `description` TEXT, `type` TEXT)");
        // The chequepage table has thirteen columns. It mixes names such as change_status_date
        // with the reminder_* columns, and every column except id is nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chequepage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `number` TEXT, `status` TEXT, `change_status_date` TEXT, `register_cheque_date` TEXT, `balance` TEXT, `description` TEXT, `serial` TEXT, `reminder_amount` TEXT, `reminder_desc` TEXT, `reminder_cheque_time` TEXT, `reminder_time` TEXT, `reminder_job_ids` TEXT)");
        // The chequebook table has twelve columns. choosen is its only NOT NULL column besides id
        // and sits last, matching its position in the validation map.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chequebook` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `number` TEXT, `page_count` TEXT, `issue_date` TEXT, `partial_cash` TEXT, `pass_cheque` TEXT, `permanent_blocked` TEXT, `reject_cheque` TEXT, `temporary_block` TEXT, `unused` TEXT, `deposite_number` TEXT, `choosen` INTEGER NOT NULL)");
        // desc is a SQL keyword and must stay backquoted. hasLink is a NOT NULL integer, so every
        // push message row carries an explicit value for it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pushmessage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `desc` TEXT, `url` TEXT, `date` TEXT, `hasLink` INTEGER NOT NULL)");
        // The dashboardsetting table also uses the keyword column desc. selected is NOT NULL, so
        // each row records an explicit 0 or 1 style value rather than NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dashboardsetting` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT, `number` TEXT, `desc` TEXT, `selected` INTEGER NOT NULL)");
        // The autotransfer table has fifteen columns. Its counts and amounts (success_count,
        // requested_amount and the like) are all TEXT, so any numeric work on them has to happen
        // after reading.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `autotransfer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `serial` TEXT, `src_deposit` TEXT, `success_count` TEXT, `failed_count` TEXT, `transaction_count` TEXT, `status` TEXT, `suspended_count` TEXT, `unprocessed_count` TEXT, `disable` TEXT, `start_date` TEXT, `end_date` TEXT, `requested_amount` TEXT, `transfered_amount` TEXT, `dest_deposit` TEXT)");
        // The paya table has fifteen columns. cancelable is the only NOT NULL column besides id,
        // and src_iban, dest_iban and amount are nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `paya` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `transferDescription` TEXT, `referenceId` TEXT, `status` TEXT, `cancelable` INTEGER NOT NULL, `registerDate` TEXT, `deposit_number` TEXT, `uid` TEXT, `src_iban` TEXT, `dest_iban` TEXT, `amount` TEXT, `issueDate` TEXT, `factorNumber` TEXT, `iban_owner` TEXT, `description` TEXT)");
        // The loaninstallment table has ten columns and is linked to loans only through the text
        // column loan_number. No foreign key clause exists, so the database does not check that
        // the loan is present.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `loaninstallment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `paid_amount` TEXT, `unpaid_amount` TEXT, `delay_day` TEXT, `pay_date` TEXT, `pay_status` TEXT, `penalty` TEXT, `loan_number` TEXT, `reminder_time` TEXT, `reminder_job_ids` TEXT)");
        // The depositsummary table has nine columns. Its counts and amounts are TEXT, and the
        // deposit_number text column is what relates a row to a deposit.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `depositsummary` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deposit_number` TEXT, `balance` TEXT, `variz_count` TEXT, `bardasht_count` TEXT, `date` TEXT, `total_count` TEXT, `variz_amount` TEXT, `bardasht_amount` TEXT)");
        // The pfmcategory table has four columns, with title, type and color stored as nullable
        // TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pfmcategory` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `type` TEXT, `color` TEXT)");
        // The comment table has five nullable TEXT columns after the AUTOINCREMENT id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `comment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT, `mobile` TEXT, `text` TEXT, `reply` TEXT)");
        // Unlike the AUTOINCREMENT tables, branch declares id as a plain INTEGER NOT NULL with a
        // table-level PRIMARY KEY. Rows therefore carry their own ids, and inserting a second row
        // with an existing id collides with the key. code, activity, postalCode, hasAniCard,
        // hasQueueSystem and cityId are all NOT NULL integers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `branch` (`id` INTEGER NOT NULL, `name` TEXT, `address` TEXT, `code` INTEGER NOT NULL, `managerName` TEXT, `telephone` TEXT, `fax` TEXT, `telephoneBank` TEXT, `activity` INTEGER NOT NULL, `longitude` TEXT, `latitude` TEXT, `postalCode` INTEGER NOT NULL, `zoneTitle` TEXT, `hasAniCard` INTEGER NOT NULL, `hasQueueSystem` INTEGER NOT NULL, `cityId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // city uses the same caller-supplied primary key as branch. branch.cityId holds the
        // matching value, but no foreign key enforces it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `city` (`id` INTEGER NOT NULL, `name` TEXT, `stateId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The contact table has six columns, all nullable TEXT apart from the generated id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contact` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT, `name` TEXT, `family` TEXT, `email` TEXT, `phone` TEXT)");
        // The contactdetail table has seven columns. contactId is stored as TEXT and is the column
        // that relates a detail row to a contact.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contactdetail` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contactId` TEXT, `uid` TEXT, `type` TEXT, `value` TEXT, `title` TEXT, `description` TEXT)");
        // The transaction_history table has eight columns. relationKey is a NOT NULL integer, and
        // the date parts year, month and day are stored separately as TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `transaction_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `totalAddedAmount` TEXT, `totalDeductedAmount` TEXT, `year` TEXT, `month` TEXT, `day` TEXT, `dayInPersian` TEXT, `relationKey` INTEGER NOT NULL)");
        // The transaction_history_statement table has twenty-two columns.
        // transactionHistoryOwnerId, parentId and isVisibleToUser are NOT NULL integers. No
        // FOREIGN KEY clause is declared, so links to transaction_history are kept only by the
        // code that writes the rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `transaction_history_statement` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `transactionHistoryOwnerId` INTEGER NOT NULL, `sourceNumber` TEXT, `sourceBank` TEXT, `sourceOwnerName` TEXT, `transferAmount` TEXT, `date` TEXT, `referenceNumber` TEXT, `balance` TEXT, `description` TEXT, `transferType` TEXT, `destinationOwnerName` TEXT, `destinationNumber` TEXT, `destinationBank` TEXT, `dayNumber` TEXT, `year` TEXT, `month` TEXT, `parentId` INTEGER NOT NULL, `note` TEXT, `dateInMillSecond` TEXT, `serial` TEXT, `isVisibleToUser` INTEGER NOT NULL)");
        // room_master_table holds the schema identity. It is not among the app tables dropped,
        // cleared or tracked elsewhere in this class.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps exactly one row, so rerunning creation overwrites
        // the stored hash instead of adding a second row. The hash must equal the identity hash
        // passed to RoomOpenHelper, or the next open fails the identity check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3bc382245a71c22564259954d79f8a33\")");
      }

      // Drops every app table. RoomOpenHelper calls this when it rebuilds the file instead of
      // migrating it, and follows it with createAllTables. IF EXISTS keeps the drop from failing
      // on a table that an older schema never had.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drop order does not matter because no table declares a foreign key to another.
        _db.execSQL("DROP TABLE IF EXISTS `deposit`");
        _db.execSQL("DROP TABLE IF EXISTS `favorite`");
        _db.execSQL("DROP TABLE IF EXISTS `card`");
        _db.execSQL("DROP TABLE IF EXISTS `loan`");
        _db.execSQL("DROP TABLE IF EXISTS `transaction`");
        _db.execSQL("DROP TABLE IF EXISTS `transactionlog`");
        _db.execSQL("DROP TABLE IF EXISTS `chequepage`");
        _db.execSQL("DROP TABLE IF EXISTS `chequebook`");
        _db.execSQL("DROP TABLE IF EXISTS `pushmessage`");
        _db.execSQL("DROP TABLE IF EXISTS `dashboardsetting`");
        _db.execSQL("DROP TABLE IF EXISTS `autotransfer`");
        _db.execSQL("DROP TABLE IF EXISTS `paya`");
        _db.execSQL("DROP TABLE IF EXISTS `loaninstallment`");
        _db.execSQL("DROP TABLE IF EXISTS `depositsummary`");
        _db.execSQL("DROP TABLE IF EXISTS `pfmcategory`");
        _db.execSQL("DROP TABLE IF EXISTS `comment`");
        _db.execSQL("DROP TABLE IF EXISTS `branch`");
        _db.execSQL("DROP TABLE IF EXISTS `city`");
        _db.execSQL("DROP TABLE IF EXISTS `contact`");
        _db.execSQL("DROP TABLE IF EXISTS `contactdetail`");
        _db.execSQL("DROP TABLE IF EXISTS `transaction_history`");
        _db.execSQL("DROP TABLE IF EXISTS `transaction_history_statement`");
      }

      // Runs only when the file is first created. It forwards to every callback registered on the
      // database builder, in registration order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when the builder registered none, so the loop is skipped instead of
        // failing.
        if (mCallbacks != null) {
          // The size is read once before the loop. Callbacks added while the loop runs are
          // therefore not visited in this pass.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or upgrade. It publishes the database handle and
      // starts change tracking before user callbacks run, so a callback that queries or writes
      // already sees a usable, tracked database.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is the parent's handle, and queries issued through the parent use it from here
        // on.
        mDatabase = _db;
        // Sets up the tracking bookkeeping inside this SQLite connection. Without it, writes would
        // not notify observers of the tables listed in createInvalidationTracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Called after migrations have run on an existing file. For each table, in the same order as
      // createAllTables, it builds the expected shape, reads the actual shape from the file with
      // TableInfo.read and throws IllegalStateException at the first mismatch, so later tables are
      // not checked. The message shows both shapes, which is the quickest way to see which column
      // a migration got wrong.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The map's initial capacity equals the number of columns put into it (fifteen here). Each
        // TableInfo.Column takes the name, the declared type, whether it is NOT NULL, and its
        // position in the primary key, where 0 means not part of it.
        final HashMap<String, TableInfo.Column> _columnsDeposit = new HashMap<String, TableInfo.Column>(15);
        // Position 1 marks id as the first and only primary-key column. The remaining columns pass
        // 0.
        _columnsDeposit.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsDeposit.put("choosen", new TableInfo.Column("choosen", "INTEGER", true, 0));
        _columnsDeposit.put("number", new TableInfo.Column("number", "TEXT", false, 0));
        _columnsDeposit.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsDeposit.put("availableBalance", new TableInfo.Column("availableBalance", "TEXT", false, 0));
        _columnsDeposit.put("balance", new TableInfo.Column("balance", "TEXT", false, 0));
        _columnsDeposit.put("currency", new TableInfo.Column("currency", "TEXT", false, 0));
        _columnsDeposit.put("group", new TableInfo.Column("group", "TEXT", false, 0));
        _columnsDeposit.put("openningBranch", new TableInfo.Column("openningBranch", "TEXT", false, 0));
        _columnsDeposit.put("openningDate", new TableInfo.Column("openningDate", "TEXT", false, 0));
        _columnsDeposit.put("owner", new TableInfo.Column("owner", "TEXT", false, 0));
        _columnsDeposit.put("shaba", new TableInfo.Column("shaba", "TEXT", false, 0));
        _columnsDeposit.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsDeposit.put("isPfmEnabled", new TableInfo.Column("isPfmEnabled", "INTEGER", true, 0));
        _columnsDeposit.put("pfmStartDate", new TableInfo.Column("pfmStartDate", "TEXT", false, 0));
        // The empty sets state that the table is expected to have no foreign keys and no indices.
        // A migration that adds either fails the check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeposit = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeposit = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeposit = new TableInfo("deposit", _columnsDeposit, _foreignKeysDeposit, _indicesDeposit);
        // Reads the live column, key and index layout of the deposit table from the open file.
        final TableInfo _existingDeposit = TableInfo.read(_db, "deposit");
        // Equality covers every column's name, type, nullability and key position. For example, if
        // a migration creates isPfmEnabled as nullable, the true expected here no longer matches
        // and the open aborts.
        if (! _infoDeposit.equals(_existingDeposit)) {
          throw new IllegalStateException("Migration didn't properly handle deposit(com.ellevio.mobilebanksina.model.room.DepositRoom).\n"
                  + " Expected:\n" + _infoDeposit + "\n"
                  + " Found:\n" + _existingDeposit);
        }
        // Favorite expects nine columns, with isSrc, isUpdated and retryCount as NOT NULL
        // integers, matching the create statement above.
        final HashMap<String, TableInfo.Column> _columnsFavorite = new HashMap<String, TableInfo.Column>(9);
        _columnsFavorite.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFavorite.put("number", new TableInfo.Column("number", "TEXT", false, 0));
        _columnsFavorite.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsFavorite.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsFavorite.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsFavorite.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsFavorite.put("isSrc", new TableInfo.Column("isSrc", "INTEGER", true, 0));
        _columnsFavorite.put("isUpdated", new TableInfo.Column("isUpdated", "INTEGER", true, 0));
        _columnsFavorite.put("retryCount", new TableInfo.Column("retryCount", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavorite = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavorite = new TableInfo("favorite", _columnsFavorite, _foreignKeysFavorite, _indicesFavorite);
        final TableInfo _existingFavorite = TableInfo.read(_db, "favorite");
        if (! _infoFavorite.equals(_existingFavorite)) {
          throw new IllegalStateException("Migration didn't properly handle favorite(com.ellevio.mobilebanksina.model.room.FavoriteRoom).\n"
                  + " Expected:\n" + _infoFavorite + "\n"
                  + " Found:\n" + _existingFavorite);
        }
        // Card expects eleven columns. choosen is the only NOT NULL column besides the key.
        final HashMap<String, TableInfo.Column> _columnsCard = new HashMap<String, TableInfo.Column>(11);
        _columnsCard.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCard.put("choosen", new TableInfo.Column("choosen", "INTEGER", true, 0));
        _columnsCard.put("pan", new TableInfo.Column("pan", "TEXT", false, 0));
        _columnsCard.put("bank", new TableInfo.Column("bank", "TEXT", false, 0));
        _columnsCard.put("expireDate", new TableInfo.Column("expireDate", "TEXT", false, 0));
        _columnsCard.put("issueDate", new TableInfo.Column("issueDate", "TEXT", false, 0));
        _columnsCard.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsCard.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsCard.put("balance", new TableInfo.Column("balance", "TEXT", false, 0));
        _columnsCard.put("availableBalance", new TableInfo.Column("availableBalance", "TEXT", false, 0));
        _columnsCard.put("cvv2", new TableInfo.Column("cvv2", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCard = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCard = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCard = new TableInfo("card", _columnsCard, _foreignKeysCard, _indicesCard);
        final TableInfo _existingCard = TableInfo.read(_db, "card");
        if (! _infoCard.equals(_existingCard)) {
          throw new IllegalStateException("Migration didn't properly handle card(com.ellevio.mobilebanksina.model.room.CardRoom).\n"
                  + " Expected:\n" + _infoCard + "\n"
                  + " Found:\n" + _existingCard);
        }
        // Loan expects twenty-three columns. A migration that adds a loan column must add it here
        // and to the create SQL, or this comparison fails.
        final HashMap<String, TableInfo.Column> _columnsLoan = new HashMap<String, TableInfo.Column>(23);
        _columnsLoan.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLoan.put("choosen", new TableInfo.Column("choosen", "INTEGER", true, 0));
        _columnsLoan.put("amount", new TableInfo.Column("amount", "TEXT", false, 0));
        _columnsLoan.put("autoPaymentDeposit", new TableInfo.Column("autoPaymentDeposit", "TEXT", false, 0));
        _columnsLoan.put("beginDate", new TableInfo.Column("beginDate", "TEXT", false, 0));
        _columnsLoan.put("cbLoanNumber", new TableInfo.Column("cbLoanNumber", "TEXT", false, 0));
        _columnsLoan.put("countOfMaturedUnpaid", new TableInfo.Column("countOfMaturedUnpaid", "TEXT", false, 0));
        _columnsLoan.put("countOfPaid", new TableInfo.Column("countOfPaid", "TEXT", false, 0));
        _columnsLoan.put("countOfUnpaid", new TableInfo.Column("countOfUnpaid", "TEXT", false, 0));
        _columnsLoan.put("discount", new TableInfo.Column("discount", "TEXT", false, 0));
        _columnsLoan.put("endDate", new TableInfo.Column("endDate", "TEXT", false, 0));
        _columnsLoan.put("loanNumber", new TableInfo.Column("loanNumber", "TEXT", false, 0));
        _columnsLoan.put("loanRemainder", new TableInfo.Column("loanRemainder", "TEXT", false, 0));
        _columnsLoan.put("payNumber", new TableInfo.Column("payNumber", "TEXT", false, 0));
        _columnsLoan.put("penalty", new TableInfo.Column("penalty", "TEXT", false, 0));
        _columnsLoan.put("preAmount", new TableInfo.Column("preAmount", "TEXT", false, 0));
        _columnsLoan.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsLoan.put("totalMaturedUnpaidAmount", new TableInfo.Column("totalMaturedUnpaidAmount", "TEXT", false, 0));
        _columnsLoan.put("totalPaidAmount", new TableInfo.Column("totalPaidAmount", "TEXT", false, 0));
        _columnsLoan.put("totalUnpaidAmount", new TableInfo.Column("totalUnpaidAmount", "TEXT", false, 0));
        _columnsLoan.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsLoan.put("piece", new TableInfo.Column("piece", "TEXT", false, 0));
        _columnsLoan.put("unpaid_amount", new TableInfo.Column("unpaid_amount", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLoan = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLoan = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLoan = new TableInfo("loan", _columnsLoan, _foreignKeysLoan, _indicesLoan);
        final TableInfo _existingLoan = TableInfo.read(_db, "loan");
        if (! _infoLoan.equals(_existingLoan)) {
          throw new IllegalStateException("Migration didn't properly handle loan(com.ellevio.mobilebanksina.model.room.LoanRoom).\n"
                  + " Expected:\n" + _infoLoan + "\n"
                  + " Found:\n" + _existingLoan);
        }
        // The transaction table is read by its bare name. TableInfo.read quotes names itself, so
        // the keyword needs no backquotes in this call.
        final HashMap<String, TableInfo.Column> _columnsTransaction = new HashMap<String, TableInfo.Column>(9);
        _columnsTransaction.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTransaction.put("depositNumber", new TableInfo.Column("depositNumber", "TEXT", false, 0));
        _columnsTransaction.put("amount", new TableInfo.Column("amount", "TEXT", false, 0));
        _columnsTransaction.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsTransaction.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsTransaction.put("remainderBalance", new TableInfo.Column("remainderBalance", "TEXT", false, 0));
        _columnsTransaction.put("refNumber", new TableInfo.Column("refNumber", "TEXT", false, 0));
        _columnsTransaction.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", false, 0));
        _columnsTransaction.put("pfm_id", new TableInfo.Column("pfm_id", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransaction = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransaction = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransaction = new TableInfo("transaction", _columnsTransaction, _foreignKeysTransaction, _indicesTransaction);
        final TableInfo _existingTransaction = TableInfo.read(_db, "transaction");
        if (! _infoTransaction.equals(_existingTransaction)) {
          throw new IllegalStateException("Migration didn't properly handle transaction(com.ellevio.mobilebanksina.model.room.TransactionRoom).\n"
                  + " Expected:\n" + _infoTransaction + "\n"
                  + " Found:\n" + _existingTransaction);
        }
        // Transactionlog expects four columns: the key plus three nullable TEXT columns.
        final HashMap<String, TableInfo.Column> _columnsTransactionlog = new HashMap<String, TableInfo.Column>(4);
        _columnsTransactionlog.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTransactionlog.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsTransactionlog.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsTransactionlog.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransactionlog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransactionlog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransactionlog = new TableInfo("transactionlog", _columnsTransactionlog, _foreignKeysTransactionlog, _indicesTransactionlog);
        final TableInfo _existingTransactionlog = TableInfo.read(_db, "transactionlog");
        if (! _infoTransactionlog.equals(_existingTransactionlog)) {
          throw new IllegalStateException("Migration didn't properly handle transactionlog(com.ellevio.mobilebanksina.model.room.TransactionLogRoom).\n"
                  + " Expected:\n" + _infoTransactionlog + "\n"
                  + " Found:\n" + _existingTransactionlog);
        }
        // Chequepage expects thirteen columns, all nullable TEXT apart from the key.
        final HashMap<String, TableInfo.Column> _columnsChequepage = new HashMap<String, TableInfo.Column>(13);
        _columnsChequepage.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsChequepage.put("number", new TableInfo.Column("number", "TEXT", false, 0));
        _columnsChequepage.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsChequepage.put("change_status_date", new TableInfo.Column("change_status_date", "TEXT", false, 0));
        _columnsChequepage.put("register_cheque_date", new TableInfo.Column("register_cheque_date", "TEXT", false, 0));
        _columnsChequepage.put("balance", new TableInfo.Column("balance", "TEXT", false, 0));
        _columnsChequepage.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsChequepage.put("serial", new TableInfo.Column("serial", "TEXT", false, 0));
        _columnsChequepage.put("reminder_amount", new TableInfo.Column("reminder_amount", "TEXT", false, 0));
        _columnsChequepage.put("reminder_desc", new TableInfo.Column("reminder_desc", "TEXT", false, 0));
        _columnsChequepage.put("reminder_cheque_time", new TableInfo.Column("reminder_cheque_time", "TEXT", false, 0));
        _columnsChequepage.put("reminder_time", new TableInfo.Column("reminder_time", "TEXT", false, 0));
        _columnsChequepage.put("reminder_job_ids", new TableInfo.Column("reminder_job_ids", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChequepage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChequepage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChequepage = new TableInfo("chequepage", _columnsChequepage, _foreignKeysChequepage, _indicesChequepage);
        final TableInfo _existingChequepage = TableInfo.read(_db, "chequepage");
        if (! _infoChequepage.equals(_existingChequepage)) {
          throw new IllegalStateException("Migration didn't properly handle chequepage(com.ellevio.mobilebanksina.model.room.ChequePageRoom).\n"
                  + " Expected:\n" + _infoChequepage + "\n"
                  + " Found:\n" + _existingChequepage);
        }
        // Chequebook expects twelve columns. choosen is the only additional NOT NULL column.
        final HashMap<String, TableInfo.Column> _columnsChequebook = new HashMap<String, TableInfo.Column>(12);
        _columnsChequebook.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsChequebook.put("number", new TableInfo.Column("number", "TEXT", false, 0));
        _columnsChequebook.put("page_count", new TableInfo.Column("page_count", "TEXT", false, 0));
        _columnsChequebook.put("issue_date", new TableInfo.Column("issue_date", "TEXT", false, 0));
        _columnsChequebook.put("partial_cash", new TableInfo.Column("partial_cash", "TEXT", false, 0));
        _columnsChequebook.put("pass_cheque", new TableInfo.Column("pass_cheque", "TEXT", false, 0));
        _columnsChequebook.put("permanent_blocked", new TableInfo.Column("permanent_blocked", "TEXT", false, 0));
        _columnsChequebook.put("reject_cheque", new TableInfo.Column("reject_cheque", "TEXT", false, 0));
        _columnsChequebook.put("temporary_block", new TableInfo.Column("temporary_block", "TEXT", false, 0));
        _columnsChequebook.put("unused", new TableInfo.Column("unused", "TEXT", false, 0));
        _columnsChequebook.put("deposite_number", new TableInfo.Column("deposite_number", "TEXT", false, 0));
        _columnsChequebook.put("choosen", new TableInfo.Column("choosen", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChequebook = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChequebook = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChequebook = new TableInfo("chequebook", _columnsChequebook, _foreignKeysChequebook, _indicesChequebook);
        final TableInfo _existingChequebook = TableInfo.read(_db, "chequebook");
        if (! _infoChequebook.equals(_existingChequebook)) {
          throw new IllegalStateException("Migration didn't properly handle chequebook(com.ellevio.mobilebanksina.model.room.ChequeBookRoom).\n"
                  + " Expected:\n" + _infoChequebook + "\n"
                  + " Found:\n" + _existingChequebook);
        }
        // Pushmessage expects six columns, with hasLink NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsPushmessage = new HashMap<String, TableInfo.Column>(6);
        _columnsPushmessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPushmessage.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsPushmessage.put("desc", new TableInfo.Column("desc", "TEXT", false, 0));
        _columnsPushmessage.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsPushmessage.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsPushmessage.put("hasLink", new TableInfo.Column("hasLink", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPushmessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPushmessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPushmessage = new TableInfo("pushmessage", _columnsPushmessage, _foreignKeysPushmessage, _indicesPushmessage);
        final TableInfo _existingPushmessage = TableInfo.read(_db, "pushmessage");
        if (! _infoPushmessage.equals(_existingPushmessage)) {
          throw new IllegalStateException("Migration didn't properly handle pushmessage(com.ellevio.mobilebanksina.model.room.PushMessageRoom).\n"
                  + " Expected:\n" + _infoPushmessage + "\n"
                  + " Found:\n" + _existingPushmessage);
        }
        // Dashboardsetting expects five columns, with selected NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsDashboardsetting = new HashMap<String, TableInfo.Column>(5);
        _columnsDashboardsetting.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsDashboardsetting.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsDashboardsetting.put("number", new TableInfo.Column("number", "TEXT", false, 0));
        _columnsDashboardsetting.put("desc", new TableInfo.Column("desc", "TEXT", false, 0));
        _columnsDashboardsetting.put("selected", new TableInfo.Column("selected", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDashboardsetting = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDashboardsetting = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDashboardsetting = new TableInfo("dashboardsetting", _columnsDashboardsetting, _foreignKeysDashboardsetting, _indicesDashboardsetting);
        final TableInfo _existingDashboardsetting = TableInfo.read(_db, "dashboardsetting");
        if (! _infoDashboardsetting.equals(_existingDashboardsetting)) {
          throw new IllegalStateException("Migration didn't properly handle dashboardsetting(com.ellevio.mobilebanksina.model.room.DashboardSettingRoom).\n"
                  + " Expected:\n" + _infoDashboardsetting + "\n"
                  + " Found:\n" + _existingDashboardsetting);
        }
        // Autotransfer expects fifteen columns, all nullable TEXT apart from the key.
        final HashMap<String, TableInfo.Column> _columnsAutotransfer = new HashMap<String, TableInfo.Column>(15);
        _columnsAutotransfer.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAutotransfer.put("serial", new TableInfo.Column("serial", "TEXT", false, 0));
        _columnsAutotransfer.put("src_deposit", new TableInfo.Column("src_deposit", "TEXT", false, 0));
        _columnsAutotransfer.put("success_count", new TableInfo.Column("success_count", "TEXT", false, 0));
        _columnsAutotransfer.put("failed_count", new TableInfo.Column("failed_count", "TEXT", false, 0));
        _columnsAutotransfer.put("transaction_count", new TableInfo.Column("transaction_count", "TEXT", false, 0));
        _columnsAutotransfer.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsAutotransfer.put("suspended_count", new TableInfo.Column("suspended_count", "TEXT", false, 0));
        _columnsAutotransfer.put("unprocessed_count", new TableInfo.Column("unprocessed_count", "TEXT", false, 0));
        _columnsAutotransfer.put("disable", new TableInfo.Column("disable", "TEXT", false, 0));
        _columnsAutotransfer.put("start_date", new TableInfo.Column("start_date", "TEXT", false, 0));
        _columnsAutotransfer.put("end_date", new TableInfo.Column("end_date", "TEXT", false, 0));
        _columnsAutotransfer.put("requested_amount", new TableInfo.Column("requested_amount", "TEXT", false, 0));
        _columnsAutotransfer.put("transfered_amount", new TableInfo.Column("transfered_amount", "TEXT", false, 0));
        _columnsAutotransfer.put("dest_deposit", new TableInfo.Column("dest_deposit", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAutotransfer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAutotransfer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAutotransfer = new TableInfo("autotransfer", _columnsAutotransfer, _foreignKeysAutotransfer, _indicesAutotransfer);
        final TableInfo _existingAutotransfer = TableInfo.read(_db, "autotransfer");
        if (! _infoAutotransfer.equals(_existingAutotransfer)) {
          throw new IllegalStateException("Migration didn't properly handle autotransfer(com.ellevio.mobilebanksina.model.room.AutoTransferRoom).\n"
                  + " Expected:\n" + _infoAutotransfer + "\n"
                  + " Found:\n" + _existingAutotransfer);
        }
        // Paya expects fifteen columns, with cancelable NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsPaya = new HashMap<String, TableInfo.Column>(15);
        _columnsPaya.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPaya.put("transferDescription", new TableInfo.Column("transferDescription", "TEXT", false, 0));
        _columnsPaya.put("referenceId", new TableInfo.Column("referenceId", "TEXT", false, 0));
        _columnsPaya.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsPaya.put("cancelable", new TableInfo.Column("cancelable", "INTEGER", true, 0));
        _columnsPaya.put("registerDate", new TableInfo.Column("registerDate", "TEXT", false, 0));
        _columnsPaya.put("deposit_number", new TableInfo.Column("deposit_number", "TEXT", false, 0));
        _columnsPaya.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
        _columnsPaya.put("src_iban", new TableInfo.Column("src_iban", "TEXT", false, 0));
        _columnsPaya.put("dest_iban", new TableInfo.Column("dest_iban", "TEXT", false, 0));
        _columnsPaya.put("amount", new TableInfo.Column("amount", "TEXT", false, 0));
        _columnsPaya.put("issueDate", new TableInfo.Column("issueDate", "TEXT", false, 0));
        _columnsPaya.put("factorNumber", new TableInfo.Column("factorNumber", "TEXT", false, 0));
        _columnsPaya.put("iban_owner", new TableInfo.Column("iban_owner", "TEXT", false, 0));
        _columnsPaya.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPaya = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPaya = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPaya = new TableInfo("paya", _columnsPaya, _foreignKeysPaya, _indicesPaya);
        final TableInfo _existingPaya = TableInfo.read(_db, "paya");
        if (! _infoPaya.equals(_existingPaya)) {
          throw new IllegalStateException("Migration didn't properly handle paya(com.ellevio.mobilebanksina.model.room.PayaRoom).\n"
                  + " Expected:\n" + _infoPaya + "\n"
                  + " Found:\n" + _existingPaya);
        }
        // Loaninstallment expects ten columns, all nullable TEXT apart from the key.
        final HashMap<String, TableInfo.Column> _columnsLoaninstallment = new HashMap<String, TableInfo.Column>(10);
        _columnsLoaninstallment.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLoaninstallment.put("paid_amount", new TableInfo.Column("paid_amount", "TEXT", false, 0));
        _columnsLoaninstallment.put("unpaid_amount", new TableInfo.Column("unpaid_amount", "TEXT", false, 0));
        _columnsLoaninstallment.put("delay_day", new TableInfo.Column("delay_day", "TEXT", false, 0));
        _columnsLoaninstallment.put("pay_date", new TableInfo.Column("pay_date", "TEXT", false, 0));
        _columnsLoaninstallment.put("pay_status", new TableInfo.Column("pay_status", "TEXT", false, 0));
        _columnsLoaninstallment.put("penalty", new TableInfo.Column("penalty", "TEXT", false, 0));
        _columnsLoaninstallment.put("loan_number", new TableInfo.Column("loan_number", "TEXT", false, 0));
        _columnsLoaninstallment.put("reminder_time", new TableInfo.Column("reminder_time", "TEXT", false, 0));
        _columnsLoaninstallment.put("reminder_job_ids", new TableInfo.Column("reminder_job_ids", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLoaninstallment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLoaninstallment = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLoaninstallment = new TableInfo("loaninstallment", _columnsLoaninstallment, _foreignKeysLoaninstallment, _indicesLoaninstallment);
        final TableInfo _existingLoaninstallment = TableInfo.read(_db, "loaninstallment");
        if (! _infoLoaninstallment.equals(_existingLoaninstallment)) {
          throw new IllegalStateException("Migration didn't properly handle loaninstallment(com.ellevio.mobilebanksina.model.room.LoanInstallmentRoom).\n"
                  + " Expected:\n" + _infoLoaninstallment + "\n"
                  + " Found:\n" + _existingLoaninstallment);
        }
        // Depositsummary expects nine columns, all nullable TEXT apart from the key.
        final HashMap<String, TableInfo.Column> _columnsDepositsummary = new HashMap<String, TableInfo.Column>(9);
        _columnsDepositsummary.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsDepositsummary.put("deposit_number", new TableInfo.Column("deposit_number", "TEXT", false, 0));
        _columnsDepositsummary.put("balance", new TableInfo.Column("balance", "TEXT", false, 0));
        _columnsDepositsummary.put("variz_count", new TableInfo.Column("variz_count", "TEXT", false, 0));
        _columnsDepositsummary.put("bardasht_count", new TableInfo.Column("bardasht_count", "TEXT", false, 0));
        _columnsDepositsummary.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsDepositsummary.put("total_count", new TableInfo.Column("total_count", "TEXT", false, 0));
        _columnsDepositsummary.put("variz_amount", new TableInfo.Column("variz_amount", "TEXT", false, 0));
        _columnsDepositsummary.put("bardasht_amount", new TableInfo.Column("bardasht_amount", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDepositsummary = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDepositsummary = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDepositsummary = new TableInfo("depositsummary", _columnsDepositsummary, _foreignKeysDepositsummary, _indicesDepositsummary);
        final TableInfo _existingDepositsummary = TableInfo.read(_db, "depositsummary");
        if (! _infoDepositsummary.equals(_existingDepositsummary)) {
          throw new IllegalStateException("Migration didn't properly handle depositsummary(com.ellevio.mobilebanksina.model.room.DepositSummaryRoom).\n"
                  + " Expected:\n" + _infoDepositsummary + "\n"
                  + " Found:\n" + _existingDepositsummary);
        }
        // Pfmcategory expects four columns: the key plus three nullable TEXT columns.
        final HashMap<String, TableInfo.Column> _columnsPfmcategory = new HashMap<String, TableInfo.Column>(4);
        _columnsPfmcategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPfmcategory.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsPfmcategory.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsPfmcategory.put("color", new TableInfo.Column("color", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPfmcategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPfmcategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPfmcategory = new TableInfo("pfmcategory", _columnsPfmcategory, _foreignKeysPfmcategory, _indicesPfmcategory);
        final TableInfo _existingPfmcategory = TableInfo.read(_db, "pfmcategory");
        if (! _infoPfmcategory.equals(_existingPfmcategory)) {
          throw new IllegalStateException("Migration didn't properly handle pfmcategory(com.ellevio.mobilebanksina.model.room.PFMCategoryRoom).\n"
                  + " Expected:\n" + _infoPfmcategory + "\n"
                  + " Found:\n" + _existingPfmcategory);
        }
        // Comment expects five columns: the key plus four nullable TEXT columns.
        final HashMap<String, TableInfo.Column> _columnsComment = new HashMap<String, TableInfo.Column>(5);
        _columnsComment.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsComment.put("code", new TableInfo.Column("code", "TEXT", false, 0));
        _columnsComment.put("mobile", new TableInfo.Column("mobile", "TEXT", false, 0));
        _columnsComment.put("text", new TableInfo.Column("text", "TEXT", false, 0));
        _columnsComment.put("reply", new TableInfo.Column("reply", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysComment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesComment = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoComment = new TableInfo("comment", _columnsComment, _foreignKeysComment, _indicesComment);
        final TableInfo _existingComment = TableInfo.read(_db, "comment");
        if (! _infoComment.equals(_existingComment)) {
          throw new IllegalStateException("Migration didn't properly handle comment(com.ellevio.mobilebanksina.model.room.CommentRoom).\n"
                  + " Expected:\n" + _infoComment + "\n"
                  + " Found:\n" + _existingComment);
        }
        // Branch's id is still key position 1 even though it has no AUTOINCREMENT. Seven columns
        // are NOT NULL integers in total, counting id.
        final HashMap<String, TableInfo.Column> _columnsBranch = new HashMap<String, TableInfo.Column>(16);
        _columnsBranch.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsBranch.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsBranch.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        _columnsBranch.put("code", new TableInfo.Column("code", "INTEGER", true, 0));
        _columnsBranch.put("managerName", new TableInfo.Column("managerName", "TEXT", false, 0));
        _columnsBranch.put("telephone", new TableInfo.Column("telephone", "TEXT", false, 0));
        _columnsBranch.put("fax", new TableInfo.Column("fax", "TEXT", false, 0));
        _columnsBranch.put("telephoneBank", new TableInfo.Column("telephoneBank", "TEXT", false, 0));
        _columnsBranch.put("activity", new TableInfo.Column("activity", "INTEGER", true, 0));
        _columnsBranch.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0));
        _columnsBranch.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0));
        _columnsBranch.put("postalCode", new TableInfo.Column("postalCode", "INTEGER", true, 0));
        _columnsBranch.put("zoneTitle", new TableInfo.Column("zoneTitle", "TEXT", false, 0));
        _columnsBranch.put("hasAniCard", new TableInfo.Column("hasAniCard", "INTEGER", true, 0));
        _columnsBranch.put("hasQueueSystem", new TableInfo.Column("hasQueueSystem", "INTEGER", true, 0));
        _columnsBranch.put("cityId", new TableInfo.Column("cityId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBranch = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBranch = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBranch = new TableInfo("branch", _columnsBranch, _foreignKeysBranch, _indicesBranch);
        final TableInfo _existingBranch = TableInfo.read(_db, "branch");
        if (! _infoBranch.equals(_existingBranch)) {
          throw new IllegalStateException("Migration didn't properly handle branch(com.ellevio.mobilebanksina.model.room.BranchRoom).\n"
                  + " Expected:\n" + _infoBranch + "\n"
                  + " Found:\n" + _existingBranch);
        }
        // City expects three columns, with id and stateId NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsCity = new HashMap<String, TableInfo.Column>(3);
        _columnsCity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCity.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsCity.put("stateId", new TableInfo.Column("stateId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCity = new TableInfo("city", _columnsCity, _foreignKeysCity, _indicesCity);
        final TableInfo _existingCity = TableInfo.read(_db, "city");
        if (! _infoCity.equals(_existingCity)) {
          throw new IllegalStateException("Migration didn't properly handle city(com.ellevio.mobilebanksina.model.room.CityRoom).\n"
                  + " Expected:\n" + _infoCity + "\n"
                  + " Found:\n" + _existingCity);
        }
        // Contact expects six columns, all nullable TEXT apart from the key.
        final HashMap<String, TableInfo.Column> _columnsContact = new HashMap<String, TableInfo.Column>(6);
        _columnsContact.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsContact.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
        _columnsContact.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsContact.put("family", new TableInfo.Column("family", "TEXT", false, 0));
        _columnsContact.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsContact.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContact = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContact = new TableInfo("contact", _columnsContact, _foreignKeysContact, _indicesContact);
        final TableInfo _existingContact = TableInfo.read(_db, "contact");
        if (! _infoContact.equals(_existingContact)) {
          throw new IllegalStateException("Migration didn't properly handle contact(com.ellevio.mobilebanksina.model.room.ContactRoom).\n"
                  + " Expected:\n" + _infoContact + "\n"
                  + " Found:\n" + _existingContact);
        }
        // Contactdetail expects seven columns, with contactId typed TEXT as in the create
        // statement.
        final HashMap<String, TableInfo.Column> _columnsContactdetail = new HashMap<String, TableInfo.Column>(7);
        _columnsContactdetail.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsContactdetail.put("contactId", new TableInfo.Column("contactId", "TEXT", false, 0));
        _columnsContactdetail.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
        _columnsContactdetail.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsContactdetail.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        _columnsContactdetail.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsContactdetail.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContactdetail = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContactdetail = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContactdetail = new TableInfo("contactdetail", _columnsContactdetail, _foreignKeysContactdetail, _indicesContactdetail);
        final TableInfo _existingContactdetail = TableInfo.read(_db, "contactdetail");
        if (! _infoContactdetail.equals(_existingContactdetail)) {
          throw new IllegalStateException("Migration didn't properly handle contactdetail(com.ellevio.mobilebanksina.model.room.ContactDetailRoom).\n"
                  + " Expected:\n" + _infoContactdetail + "\n"
                  + " Found:\n" + _existingContactdetail);
        }
        // Transaction_history expects eight columns, with relationKey NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsTransactionHistory = new HashMap<String, TableInfo.Column>(8);
        _columnsTransactionHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTransactionHistory.put("totalAddedAmount", new TableInfo.Column("totalAddedAmount", "TEXT", false, 0));
        _columnsTransactionHistory.put("totalDeductedAmount", new TableInfo.Column("totalDeductedAmount", "TEXT", false, 0));
        _columnsTransactionHistory.put("year", new TableInfo.Column("year", "TEXT", false, 0));
        _columnsTransactionHistory.put("month", new TableInfo.Column("month", "TEXT", false, 0));
        _columnsTransactionHistory.put("day", new TableInfo.Column("day", "TEXT", false, 0));
        _columnsTransactionHistory.put("dayInPersian", new TableInfo.Column("dayInPersian", "TEXT", false, 0));
        _columnsTransactionHistory.put("relationKey", new TableInfo.Column("relationKey", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransactionHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransactionHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransactionHistory = new TableInfo("transaction_history", _columnsTransactionHistory, _foreignKeysTransactionHistory, _indicesTransactionHistory);
        final TableInfo _existingTransactionHistory = TableInfo.read(_db, "transaction_history");
        if (! _infoTransactionHistory.equals(_existingTransactionHistory)) {
          throw new IllegalStateException("Migration didn't properly handle transaction_history(com.ellevio.mobilebanksina.model.room.TransactionHistoryRoom).\n"
                  + " Expected:\n" + _infoTransactionHistory + "\n"
                  + " Found:\n" + _existingTransactionHistory);
        }
        // Transaction_history_statement is the last and largest check at twenty-two columns. Four
        // of them are NOT NULL integers: id, transactionHistoryOwnerId, parentId and
        // isVisibleToUser.
        final HashMap<String, TableInfo.Column> _columnsTransactionHistoryStatement = new HashMap<String, TableInfo.Column>(22);
        _columnsTransactionHistoryStatement.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTransactionHistoryStatement.put("transactionHistoryOwnerId", new TableInfo.Column("transactionHistoryOwnerId", "INTEGER", true, 0));
        _columnsTransactionHistoryStatement.put("sourceNumber", new TableInfo.Column("sourceNumber", "TEXT", false, 0));
        _columnsTransactionHistoryStatement.put("sourceBank", new TableInfo.Column("sourceBank", "TEXT", false, 0));
        _columnsTransactionHistoryStatement.put("sourceOwnerName", new TableInfo.Column("sourceOwnerName", "TEXT", false, 0));
        _columnsTransactionHistoryStatement.put("transferAmount", new TableInfo.Column("transferAmount", "TEXT", false, 0));
        _columnsTransactionHistoryStatement.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsTransactionHistoryStatement.put("referenceNumber", new TableInfo.Column("referenceNumber", "TEXT", false, 0));
        _columnsTransactionHistoryStatement.put("balance", new TableInfo.Column("balance", "TEXT", false, 0));
        _columnsTransactionHistoryStatement.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsTransactionHistoryStatement.put("transferType", new TableInfo.Column("transferType", "TEXT", false, 0));
        _columnsTransactionHistoryStatement.put("destinationOwnerName", new TableInfo.Column("destinationOwnerName", "TEXT", false, 0));
        _columnsTransactionHistoryStatement.put("destinationNumber", new TableInfo.Column("destinationNumber", "TEXT", false, 0));
        _columnsTransactionHistoryStatement.put("destinationBank", new TableInfo.Column("destinationBank", "TEXT", false, 0));
        _columnsTransactionHistoryStatement.put("dayNumber", new TableInfo.Column("dayNumber", "TEXT", false, 0));
        _columnsTransactionHistoryStatement.put("year", new TableInfo.Column("year", "TEXT", false, 0));
        _columnsTransactionHistoryStatement.put("month", new TableInfo.Column("month", "TEXT", false, 0));
        _columnsTransactionHistoryStatement.put("parentId", new TableInfo.Column("parentId", "INTEGER", true, 0));
        _columnsTransactionHistoryStatement.put("note", new TableInfo.Column("note", "TEXT", false, 0));
        _columnsTransactionHistoryStatement.put("dateInMillSecond", new TableInfo.Column("dateInMillSecond", "TEXT", false, 0));
        _columnsTransactionHistoryStatement.put("serial", new TableInfo.Column("serial", "TEXT", false, 0));
        _columnsTransactionHistoryStatement.put("isVisibleToUser", new TableInfo.Column("isVisibleToUser", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransactionHistoryStatement = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransactionHistoryStatement = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransactionHistoryStatement = new TableInfo("transaction_history_statement", _columnsTransactionHistoryStatement, _foreignKeysTransactionHistoryStatement, _indicesTransactionHistoryStatement);
        final TableInfo _existingTransactionHistoryStatement = TableInfo.read(_db, "transaction_history_statement");
        if (! _infoTransactionHistoryStatement.equals(_existingTransactionHistoryStatement)) {
          throw new IllegalStateException("Migration didn't properly handle transaction_history_statement(com.ellevio.mobilebanksina.model.room.TransactionHistoryStatementRoom).\n"
                  + " Expected:\n" + _infoTransactionHistoryStatement + "\n"
                  + " Found:\n" + _existingTransactionHistoryStatement);
        }
      }
    }, "3bc382245a71c22564259954d79f8a33", "7d8333dbac45737bc42e1d1fb1676148");
    // Passes the database file name from the builder's configuration and the RoomOpenHelper
    // callback to the platform helper's configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the builder decides which SQLite helper implementation is used. The
    // callback built above runs when that helper first opens the file.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists the tables whose writes notify observers. A table left out of this list would never
   * trigger refreshes of queries that read it.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These twenty-two names are the same tables, in the same order, as in createAllTables.
    // room_master_table is left out because it is not app data.
    return new InvalidationTracker(this, "deposit","favorite","card","loan","transaction","transactionlog","chequepage","chequebook","pushmessage","dashboardsetting","autotransfer","paya","loaninstallment","depositsummary","pfmcategory","comment","branch","city","contact","contactdetail","transaction_history","transaction_history_statement");
  }

  /**
   * Removes every row from every app table but keeps the tables and the schema identity. It must
   * run off the main thread and blocks until the file has been checkpointed and, where possible,
   * vacuumed.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    // Getting the writable database opens the file first if needed, which runs the create or
    // upgrade path above before any delete.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction, so a failure part-way rolls back every one of them
      // rather than leaving some tables empty and others full.
      super.beginTransaction();
      // DELETE leaves SQLite's AUTOINCREMENT counters untouched, so a deposit inserted after
      // clearing gets an id above the highest one ever used, not 1.
      _db.execSQL("DELETE FROM `deposit`");
      _db.execSQL("DELETE FROM `favorite`");
      _db.execSQL("DELETE FROM `card`");
      _db.execSQL("DELETE FROM `loan`");
      _db.execSQL("DELETE FROM `transaction`");
      _db.execSQL("DELETE FROM `transactionlog`");
      _db.execSQL("DELETE FROM `chequepage`");
      _db.execSQL("DELETE FROM `chequebook`");
      _db.execSQL("DELETE FROM `pushmessage`");
      _db.execSQL("DELETE FROM `dashboardsetting`");
      _db.execSQL("DELETE FROM `autotransfer`");
      _db.execSQL("DELETE FROM `paya`");
      _db.execSQL("DELETE FROM `loaninstallment`");
      _db.execSQL("DELETE FROM `depositsummary`");
      _db.execSQL("DELETE FROM `pfmcategory`");
      _db.execSQL("DELETE FROM `comment`");
      _db.execSQL("DELETE FROM `branch`");
      _db.execSQL("DELETE FROM `city`");
      _db.execSQL("DELETE FROM `contact`");
      _db.execSQL("DELETE FROM `contactdetail`");
      _db.execSQL("DELETE FROM `transaction_history`");
      _db.execSQL("DELETE FROM `transaction_history_statement`");
      // Marks the transaction for commit. If any delete above throws, this line is skipped and
      // endTransaction rolls everything back.
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs whether or not the deletes succeeded. It commits or rolls back, and it
      // must come before the checkpoint and VACUUM, which cannot run inside this transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction. The check skips it when the caller is already inside an
      // outer transaction, so the rows are still gone but the file is not compacted.
      if (!_db.inTransaction()) {
        // Rebuilds the file to release the space freed by the deletes.
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Returns the single deposit DAO for this database, built on first use. The null check outside
   * the lock keeps later calls lock-free. The second check inside the lock stops two threads that
   * both saw null from building two instances. All the other DAO getters below repeat this pattern
   * with their own field.
   */
  @Override
  public DepositDao depositDao() {
    // Fast path: once the volatile field is set, no lock is taken.
    if (_depositDao != null) {
      return _depositDao;
    } else {
      // Locks on the database object itself, so all DAO getters share one lock while building and
      // cannot build concurrently.
      synchronized(this) {
        // Re-reads the field under the lock, because another thread may have finished building
        // while this one waited.
        if(_depositDao == null) {
          // Each DAO implementation is given this database, through which it reaches the open
          // helper and the invalidation tracker.
          _depositDao = new DepositDao_Impl(this);
        }
        // Returning inside the lock guarantees that the caller gets the instance stored in the
        // field, whichever thread built it.
        return _depositDao;
      }
    }
  }

  /**
   * Same lazy, locked, build-once scheme, cached in the favorite DAO field.
   */
  @Override
  public FavoriteDao favoriteDao() {
    if (_favoriteDao != null) {
      return _favoriteDao;
    } else {
      synchronized(this) {
        if(_favoriteDao == null) {
          _favoriteDao = new FavoriteDao_Impl(this);
        }
        return _favoriteDao;
      }
    }
  }

  /**
   * Same build-once scheme for the card DAO. The first call may block briefly while another getter
   * holds the shared lock.
   */
  @Override
  public CardDao cardDao() {
    if (_cardDao != null) {
      return _cardDao;
    } else {
      synchronized(this) {
        if(_cardDao == null) {
          _cardDao = new CardDao_Impl(this);
        }
        return _cardDao;
      }
    }
  }

  /**
   * Lazily builds and caches the loan DAO with the same double check.
   */
  @Override
  public LoanDao loanDao() {
    if (_loanDao != null) {
      return _loanDao;
    } else {
      synchronized(this) {
        if(_loanDao == null) {
          _loanDao = new LoanDao_Impl(this);
        }
        return _loanDao;
      }
    }
  }

  /**
   * Lazily builds and caches the transaction DAO, returning the same instance on every later call.
   */
  @Override
  public TransactionDao transactionDao() {
    if (_transactionDao != null) {
      return _transactionDao;
    } else {
      synchronized(this) {
        if(_transactionDao == null) {
          _transactionDao = new TransactionDao_Impl(this);
        }
        return _transactionDao;
      }
    }
  }

  /**
   * Build-once getter for the transaction log DAO, cached in its own volatile field.
   */
  @Override
  public TransactionLogDao transactionLogDao() {
    if (_transactionLogDao != null) {
      return _transactionLogDao;
    } else {
      synchronized(this) {
        if(_transactionLogDao == null) {
          _transactionLogDao = new TransactionLogDao_Impl(this);
        }
        return _transactionLogDao;
      }
    }
  }

  /**
   * Build-once getter for the cheque page DAO.
   */
  @Override
  public ChequePageDao chequePageDao() {
    if (_chequePageDao != null) {
      return _chequePageDao;
    } else {
      synchronized(this) {
        if(_chequePageDao == null) {
          _chequePageDao = new ChequePageDao_Impl(this);
        }
        return _chequePageDao;
      }
    }
  }

  /**
   * Build-once getter for the cheque book DAO.
   */
  @Override
  public ChequeBookDao chequeBookDao() {
    if (_chequeBookDao != null) {
      return _chequeBookDao;
    } else {
      synchronized(this) {
        if(_chequeBookDao == null) {
          _chequeBookDao = new ChequeBookDao_Impl(this);
        }
        return _chequeBookDao;
      }
    }
  }

  /**
   * Build-once getter for the push message DAO.
   */
  @Override
  public PushMessageDao pushMessageDao() {
    if (_pushMessageDao != null) {
      return _pushMessageDao;
    } else {
      synchronized(this) {
        if(_pushMessageDao == null) {
          _pushMessageDao = new PushMessageDao_Impl(this);
        }
        return _pushMessageDao;
      }
    }
  }

  /**
   * Build-once getter for the dashboard setting DAO.
   */
  @Override
  public DashboardSettingDao dashboardSettingDao() {
    if (_dashboardSettingDao != null) {
      return _dashboardSettingDao;
    } else {
      synchronized(this) {
        if(_dashboardSettingDao == null) {
          _dashboardSettingDao = new DashboardSettingDao_Impl(this);
        }
        return _dashboardSettingDao;
      }
    }
  }

  /**
   * Build-once getter for the auto transfer DAO.
   */
  @Override
  public AutoTransferDao autoTransferDao() {
    if (_autoTransferDao != null) {
      return _autoTransferDao;
    } else {
      synchronized(this) {
        if(_autoTransferDao == null) {
          _autoTransferDao = new AutoTransferDao_Impl(this);
        }
        return _autoTransferDao;
      }
    }
  }

  /**
   * Build-once getter for the paya DAO.
   */
  @Override
  public PayaDao payaDao() {
    if (_payaDao != null) {
      return _payaDao;
    } else {
      synchronized(this) {
        if(_payaDao == null) {
          _payaDao = new PayaDao_Impl(this);
        }
        return _payaDao;
      }
    }
  }

  /**
   * Build-once getter for the loan installment DAO.
   */
  @Override
  public LoanInstallmentDao loanInstallmentDao() {
    if (_loanInstallmentDao != null) {
      return _loanInstallmentDao;
    } else {
      synchronized(this) {
        if(_loanInstallmentDao == null) {
          _loanInstallmentDao = new LoanInstallmentDao_Impl(this);
        }
        return _loanInstallmentDao;
      }
    }
  }

  /**
   * Build-once getter for the deposit summary DAO.
   */
  @Override
  public DepositSummaryDao depositSummaryDao() {
    if (_depositSummaryDao != null) {
      return _depositSummaryDao;
    } else {
      synchronized(this) {
        if(_depositSummaryDao == null) {
          _depositSummaryDao = new DepositSummaryDao_Impl(this);
        }
        return _depositSummaryDao;
      }
    }
  }

  /**
   * Build-once getter for the PFM category DAO. The field name keeps the capitalised prefix
   * _pFMCategoryDao, while the method name is lower-case.
   */
  @Override
  public PFMCategoryDao pfmCategoryDao() {
    if (_pFMCategoryDao != null) {
      return _pFMCategoryDao;
    } else {
      synchronized(this) {
        if(_pFMCategoryDao == null) {
          _pFMCategoryDao = new PFMCategoryDao_Impl(this);
        }
        return _pFMCategoryDao;
      }
    }
  }

  /**
   * Build-once getter for the comment DAO.
   */
  @Override
  public CommentDao commentDao() {
    if (_commentDao != null) {
      return _commentDao;
    } else {
      synchronized(this) {
        if(_commentDao == null) {
          _commentDao = new CommentDao_Impl(this);
        }
        return _commentDao;
      }
    }
  }

  /**
   * Build-once getter for the branch DAO.
   */
  @Override
  public BranchDao branchDao() {
    if (_branchDao != null) {
      return _branchDao;
    } else {
      synchronized(this) {
        if(_branchDao == null) {
          _branchDao = new BranchDao_Impl(this);
        }
        return _branchDao;
      }
    }
  }

  /**
   * Build-once getter for the city DAO.
   */
  @Override
  public CityDao cityDao() {
    if (_cityDao != null) {
      return _cityDao;
    } else {
      synchronized(this) {
        if(_cityDao == null) {
          _cityDao = new CityDao_Impl(this);
        }
        return _cityDao;
      }
    }
  }

  /**
   * Build-once getter for the contact DAO.
   */
  @Override
  public ContactDao contactDao() {
    if (_contactDao != null) {
      return _contactDao;
    } else {
      synchronized(this) {
        if(_contactDao == null) {
          _contactDao = new ContactDao_Impl(this);
        }
        return _contactDao;
      }
    }
  }

  /**
   * Build-once getter for the contact detail DAO.
   */
  @Override
  public ContactDetailDao contactDetailDao() {
    if (_contactDetailDao != null) {
      return _contactDetailDao;
    } else {
      synchronized(this) {
        if(_contactDetailDao == null) {
          _contactDetailDao = new ContactDetailDao_Impl(this);
        }
        return _contactDetailDao;
      }
    }
  }

  /**
   * Build-once getter for the transaction history DAO.
   */
  @Override
  public TransactionHistoryDao transactionHistoryDao() {
    if (_transactionHistoryDao != null) {
      return _transactionHistoryDao;
    } else {
      synchronized(this) {
        if(_transactionHistoryDao == null) {
          _transactionHistoryDao = new TransactionHistoryDao_Impl(this);
        }
        return _transactionHistoryDao;
      }
    }
  }

  /**
   * Build-once getter for the transaction history statement DAO.
   */
  @Override
  public TransactionHistoryStatementDao transactionHistoryStatementDao() {
    if (_transactionHistoryStatementDao != null) {
      return _transactionHistoryStatementDao;
    } else {
      synchronized(this) {
        if(_transactionHistoryStatementDao == null) {
          _transactionHistoryStatementDao = new TransactionHistoryStatementDao_Impl(this);
        }
        return _transactionHistoryStatementDao;
      }
    }
  }

  /**
   * Build-once getter for the DAO whose name matches no table in this schema. It is cached and
   * locked exactly like the others.
   */
  @Override
  public TransactionHistoryWithStatementDao transactionHistoryWithStatementDao() {
    if (_transactionHistoryWithStatementDao != null) {
      return _transactionHistoryWithStatementDao;
    } else {
      synchronized(this) {
        if(_transactionHistoryWithStatementDao == null) {
          _transactionHistoryWithStatementDao = new TransactionHistoryWithStatementDao_Impl(this);
        }
        return _transactionHistoryWithStatementDao;
      }
    }
  }
}
