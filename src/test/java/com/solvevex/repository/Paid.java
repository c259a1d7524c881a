package com.solvevex.repository;

/**
 * Test code only: the stand-in service always answers unpaid, so tests of Save, Save As, Print
 * and Export set the logged-in site's flags to paid here, behind the check.
 */
public class Paid {
    public static void grant() {
        Site site = Repository.s_activeSite;
        site.setPrivPrint(true);
        site.setPrivExport(true);
        site.setRegUser(true);
    }
}
