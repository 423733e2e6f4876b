package app.clean.tree;

import app.clean.model.ScanItem;
import app.install.InstallState;

/**
 * Scan item for an installed package, holding its package name and version, an int type and an
 * InstallState.
 */
public class AppItem extends ScanItem {
    private InstallState info;
    private String packageName;
    private String versionName;
    private int type;

    public InstallState getInfo() {
        return this.info;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public void setInfo(InstallState info) {
        this.info = info;
    }

    public void setType(int type) {
        this.type = type;
        super.setType(type);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
