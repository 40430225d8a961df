/*
 * Holds Room schema migrations, each moving the database one version forward between 10 and 17.
 * Once passed to the Room database builder, they are chained in order: a version 12 file reaches
 * 17 by running 12→13, 13→14, 14→15, 15→16 and 16→17. The resulting tables and columns must match
 * what Room expects for its entities, or opening the database fails its schema check.
 */
package com.ellevio.mobilebanksina.utils;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

public final class DatabaseMigrations {

    /**
     * Creates the branch and city tables. IF NOT EXISTS makes the step a no-op for a table that
     * already exists.
     */
    public static final Migration MIGRATION_10_11 = new Migration(10, 11) {

        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `branch` (`id` INTEGER DEFAULT 1 NOT NULL,`name` TEXT,`address` TEXT,`code` INTEGER DEFAULT 1 NOT NULL,`managerName` TEXT,`telephone` TEXT,`fax` TEXT,`telephoneBank` TEXT,`activity` INTEGER DEFAULT 1 NOT NULL,`longitude` TEXT,`latitude` TEXT,`postalCode` INTEGER DEFAULT 1 NOT NULL,`zoneTitle` TEXT,`hasAniCard` INTEGER DEFAULT 1 NOT NULL,`hasQueueSystem` INTEGER DEFAULT 1 NOT NULL,`cityId` INTEGER DEFAULT 1 NOT NULL,PRIMARY KEY(`id`))"
            );
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `city` (`id` INTEGER DEFAULT 1 NOT NULL,`name` TEXT,`stateId` INTEGER DEFAULT 1 NOT NULL,PRIMARY KEY(`id`))"
            );
        }
    };

    public static final Migration MIGRATION_11_12 = new Migration(11, 12) {

        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Adds the contact and contactdetail tables, then extends favorite.
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `contact` (`id` INTEGER DEFAULT 1 NOT NULL,`uid` TEXT,`name` TEXT,`family` TEXT,`email` TEXT,`phone` TEXT,PRIMARY KEY(`id`))"
            );
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `contactdetail` (`id` INTEGER DEFAULT 1 NOT NULL,`contactId` TEXT,`uid` TEXT,`type` TEXT,`value` TEXT,`title` TEXT,`description` TEXT,PRIMARY KEY(`id`))"
            );
            // SQLite only allows a NOT NULL column to be added when it has a default, so every
            // existing favorite row gets isUpdated = 0.
            database.execSQL("ALTER TABLE favorite ADD COLUMN isUpdated INTEGER DEFAULT 0 NOT NULL");
        }
    };

    public static final Migration MIGRATION_12_13 = new Migration(12, 13) {

        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing favorite rows start with retryCount = 0.
            database.execSQL("ALTER TABLE favorite ADD COLUMN retryCount INTEGER DEFAULT 0 NOT NULL");
        }
    };

    public static final Migration MIGRATION_13_14 = new Migration(13, 14) {

        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Creates the transaction_history and transaction_history_statement tables, with id as
            // each primary key.
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `transaction_history` (`id` INTEGER DEFAULT 1 NOT NULL,`totalAddedAmount` TEXT,`totalDeductedAmount` TEXT,`year` TEXT,`month` TEXT,`day` TEXT,`dayInPersian` TEXT,`relationKey` INTEGER DEFAULT 1 NOT NULL,PRIMARY KEY(`id`))"
            );
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `transaction_history_statement` (`id` INTEGER DEFAULT 1 NOT NULL,`transactionHistoryOwnerId` INTEGER DEFAULT 1 NOT NULL,`sourceNumber` TEXT,`sourceBank` TEXT,`sourceOwnerName` TEXT,`transferAmount` TEXT,`date` TEXT,`referenceNumber` TEXT,`balance` TEXT,`description` TEXT,`transferType` TEXT,`destinationOwnerName` TEXT,`destinationNumber` TEXT,`destinationBank` TEXT,`dayNumber` TEXT,`year` TEXT,`month` TEXT,`parentId` INTEGER DEFAULT 1 NOT NULL,PRIMARY KEY(`id`))"
            );
        }
    };

    public static final Migration MIGRATION_14_15 = new Migration(14, 15) {

        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite's ALTER TABLE adds only one column per statement, hence two calls. Both
            // columns are nullable TEXT, so existing rows hold NULL.
            database.execSQL("ALTER TABLE transaction_history_statement ADD COLUMN note TEXT");
            database.execSQL("ALTER TABLE transaction_history_statement ADD COLUMN dateInMillSecond TEXT");
        }
    };

    public static final Migration MIGRATION_15_16 = new Migration(15, 16) {

        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing statement rows get a NULL serial.
            database.execSQL("ALTER TABLE transaction_history_statement ADD COLUMN serial TEXT");
        }
    };

    public static final Migration MIGRATION_16_17 = new Migration(16, 17) {

        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The NOT NULL column needs a default, so every existing statement row gets
            // isVisibleToUser = 1.
            database
                    .execSQL("ALTER TABLE transaction_history_statement ADD COLUMN isVisibleToUser INTEGER" +
                            " DEFAULT 1 NOT NULL");
        }
    };
}
