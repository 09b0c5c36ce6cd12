/*
 * Lists product variants, each with an id string, a parent folder name and an alwaysRemember flag.
 * Three constants share PRODUCT_ID_SMV. SMV_FREE and SMC_IN_SMV_FREE_MODE hold identical values,
 * so only the constants themselves tell them apart.
 */
package com.renlerex.sae.smp;

enum Products {
    SMC("PRODUCT_ID_SMC", ".renlerex", false),
    SMV_PRO("PRODUCT_ID_SMV", ".solibrismvpro", false),
    SMV_FREE("PRODUCT_ID_SMV", ".solibrismvfree", true),
    SMC_IN_SMV_FREE_MODE("PRODUCT_ID_SMV", ".solibrismvfree", true);

    final String id;
    final String parentFolderName;
    final boolean alwaysRemember;

    Products(String id, String parentFolderName, boolean alwaysRemember) {
        this.id = id;
        this.parentFolderName = parentFolderName;
        this.alwaysRemember = alwaysRemember;
    }
}
