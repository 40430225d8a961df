/*
 * Copies saved favorites into the bank's contact store, then asks the bank to sync contacts and
 * notifies a callback. convertFavoritesToContacts stores the callback and launches startConverting
 * on the main dispatcher. startConverting gathers the pending favorites and skips those whose
 * value already exists as a contact detail. It creates a contact and its detail for each of the
 * rest, deletes handled favorites other than card-service cards, and counts failures per favorite.
 * It always ends in getContacts, which reads the stored callback, so the callback must be set
 * before the work starts.
 */
package com.ellevio.mobilebanksina.utils

import android.content.Context
import com.google.gson.Gson
import com.ellevio.mobilebanksina.BankService
import com.ellevio.mobilebanksina.HamrahBankSinaApplication
import com.ellevio.mobilebanksina.model.room.FavoriteRoom
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ContactsBackgroundSyncUtils : CoroutineScope {
    /**
     * Exceptions that escape a coroutine launched with this element are logged rather than left
     * unhandled.
     */
    private val exceptionHandler = ExceptionHandler()
    private lateinit var syncContactsJob: Job

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + syncContactsJob + exceptionHandler

    /**
     * Set by convertFavoritesToContacts on every call, and read only when a run finishes, so a run
     * started earlier may notify a callback passed in by a later call.
     */
    private lateinit var contactsCallback: ContactsCallback

    private class ExceptionHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            AppUtils.logException(exception)
        }
    }

    /**
     * A failed syncContacts is logged and swallowed, so contactsSynced is still called on the main
     * thread after every attempt.
     */
    private suspend fun getContacts(applicationContext: Context) {
        try {
            withContext(Dispatchers.IO) {
                BankService.getInstance(applicationContext).syncContacts()
            }
        } catch (e: Exception) {
            AppUtils.logException(e)
        }
        withContext(Dispatchers.Main) {
            contactsCallback.contactsSynced()
        }
    }

    private suspend fun startConverting() {
        val context = HamrahBankSinaApplication.getAppContext()
        val modelList =
            HamrahBankSinaApplication.getInstance().database.favoriteDao().selectCardServiceCards()
        val contacts =
            HamrahBankSinaApplication.getInstance().database.favoriteDao().selectForSync()
        // Card-service cards join the sync list only when they are not marked as source; the list
        // returned by selectForSync must be mutable for this.
        for (model in modelList) {
            if (!model.isSrc)
                contacts.add(model)
        }
        // With nothing to convert, the code goes straight to the contact sync.
        if (contacts.size != 0) {
            withContext(Dispatchers.IO) {
                for (model in contacts) {
                    // Card numbers are looked up without spaces
                    val number =
                        if (model.getType().toString() == FavoriteRoom.Type.CARD.name || model.getType().toString() == FavoriteRoom.Type.CARDSERVICE_CARD.name)
                            model.number.replace(" ", "")
                        else model.number
                    // The duplicate lookup uses the normalised number, so a card saved as "1234
                    // 5678" matches a stored detail "12345678".
                    val duplicateCheck =
                        HamrahBankSinaApplication.getInstance().database.contactDetailDao()
                            .selectByValue(number)
                    if (duplicateCheck.size > 0) {
                        AppUtils.logDebug("saaveeee favvv 2 = " + model.name + " - " + model.number + " is Duplicate")
                        // The flag is set only on the in-memory model and is not written back, and
                        // the duplicate favorite is not deleted on this pass.
                        model.setIsUpdated(true)
                        continue
                    }
                    // Favorites already handled, or that failed three times, are dropped from the
                    // table, but card-service cards stay as favorites and are only skipped.
                    if (model.isUpdated || model.retryCount >= 3) {
                        if (model.getType() != FavoriteRoom.Type.CARDSERVICE_CARD)
                            HamrahBankSinaApplication.getInstance().database.favoriteDao()
                                .delete(model)
                        continue
                    }
                    AppUtils.logDebug("saaveeee favvv222 = " + Gson().toJson(model))
                    try {
                        // Both the contact name and the number are cleaned and then truncated,
                        // each by the rules for its kind; the value addContact returns becomes the
                        // first argument of addContactDetail.
                        val updateResponse = withContext(Dispatchers.IO) {
                            val contactName = AppUtils.replaceInvalidChars(model.name, "NAME")
                            val finalContactName =
                                AppUtils.truncateToLength(contactName, "NAME")
                            AppUtils.logDebug("saaveeee name = " + model.name)
                            AppUtils.logDebug("saaveeee cleanedName = $contactName")
                            AppUtils.logDebug("saaveeee LimitedName = $finalContactName")
                            BankService.getInstance(context)
                                .addContact(
                                    finalContactName,
                                    "",
                                    "",
                                    "",
                                    "-1"
                                )
                        }
                        // A failure while adding the detail is handled here, so it is counted
                        // against the favorite; the contact created above is not removed.
                        try {
                            withContext(Dispatchers.IO) {
                                val finalNumber = AppUtils.truncateToLength(
                                    AppUtils.replaceInvalidChars(number, model.getType().name),
                                    model.getType().name
                                )
                                BankService.getInstance(context)
                                    .addContactDetail(
                                        updateResponse,
                                        "-1",
                                        model.getType().toString(),
                                        finalNumber,
                                        model.getType().name,
                                        ""
                                    )
                                AppUtils.logDebug("saaveeee favvv 2 =  - " + model.number + " is Saved :))")
                                model.setIsUpdated(true)
                                if (model.getType() != FavoriteRoom.Type.CARDSERVICE_CARD)
                                    HamrahBankSinaApplication.getInstance().database.favoriteDao()
                                        .delete(model)
                            }
                        } catch (e: Exception) {
                            AppUtils.logDebug("saaveeee favvv 3 =  - " + model.number + " is Not Saved :((")
                            try {
                                if (model.retryCount >= 3 && model.getType() != FavoriteRoom.Type.CARDSERVICE_CARD)
                                    HamrahBankSinaApplication.getInstance().database.favoriteDao()
                                        .delete(model)
                                else {
                                    // Failures add up across runs: a favorite that fails on runs
                                    // with counts 0, 1 and 2 reaches 3, and the check at the top
                                    // of the loop then handles it on the next run.
                                    model.retryCount++
                                    HamrahBankSinaApplication.getInstance().database.favoriteDao()
                                        .update(model)
                                }
                            } catch (e: Exception) {
                                AppUtils.logException(e)
                            }
                        }
                    } catch (e: Exception) {
                        // This catch covers a failure of addContact itself, with the same retry
                        // counting as for the detail.
                        AppUtils.logDebug("saaveeee favvv 4 = ${model.name} - ${model.number} is Not Saved :((")
                        try {
                            if (model.retryCount >= 3 && model.getType() != FavoriteRoom.Type.CARDSERVICE_CARD)
                                HamrahBankSinaApplication.getInstance().database.favoriteDao()
                                    .delete(model)
                            else {
                                model.retryCount++
                                HamrahBankSinaApplication.getInstance().database.favoriteDao()
                                    .update(model)
                            }
                        } catch (e: Exception) {
                            AppUtils.logException(e)
                        }
                    }
                }
                // The sync starts only after every favorite has been tried, whatever each one's
                // result was.
                getContacts(context)
            }
        } else
            getContacts(context)
    }

    /**
     * Returns at once; the result arrives later through contactsSynced. The launch uses its own
     * scope with the main dispatcher and the logging handler.
     */
    fun convertFavoritesToContacts(contactsCallback: ContactsCallback) {
        AppUtils.logDebug("contacts start")
        this.contactsCallback = contactsCallback
        CoroutineScope(Dispatchers.Main
                + exceptionHandler).launch {
            startConverting()
        }
    }
}
