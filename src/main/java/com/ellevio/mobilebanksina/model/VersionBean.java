/*
 * Plain holder of version and update fields, read and written directly.
 */
package com.ellevio.mobilebanksina.model;

public
final
class VersionBean {
    public int versioncode;
    public boolean hasUpdate;
    public boolean forceUpdate;
    public String url;
    public String desc;
    public String versionName;
}
