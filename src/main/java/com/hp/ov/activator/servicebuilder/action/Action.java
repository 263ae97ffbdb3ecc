/*
 * Base for actions: setModel must supply the MasterModel first, because subclasses' doAction reads
 * mm.
 */
package com.hp.ov.activator.servicebuilder.action;

import com.hp.ov.activator.servicebuilder.model.MasterModel;

public abstract class Action {


    protected MasterModel mm;


    public void setModel(MasterModel mm) {
        this.mm = mm;
    }



    public abstract void doAction() throws Exception;




}
