/*
 * Opens the contact picker on the phone bill screen at once when contacts may already be read, and
 * otherwise asks for that permission under request code 12.
 */
package com.ellevio.mobilebanksina.fragment;

import android.content.Context;

import permissions.dispatcher.PermissionUtils;

final class ContactsPermissionHelper {
  private static final String[] contactsPermissions = {android.Manifest.permission.READ_CONTACTS};

  static void requestContacts(PhoneBillInquiryFragment fragment) {
    if (PermissionUtils.hasSelfPermissions((Context) fragment.getActivity(), contactsPermissions))
      fragment.pickContact();
    else
      fragment.requestPermissions(contactsPermissions, 12);
  }

}
