package com.ellevio.mobilebanksina.model;

import java.util.List;

/**
 * The branches, ATMs and cashless ATMs of one city. Gson fills the lists as ArrayLists, which
 * the screens rely on when they cast them.
 */
public class BranchesDataBean {

    private List<BranchBean> branches;
    private List<AtmBean> atms;
    private List<AtmBean> cashlesses;

    public List<AtmBean> getAtMs() {
        return atms;
    }

    public List<BranchBean> getBranches() {
        return branches;
    }

    public List<AtmBean> getCashlesses() {
        return cashlesses;
    }
}
