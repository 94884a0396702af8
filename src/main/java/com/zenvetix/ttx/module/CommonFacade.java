package com.zenvetix.ttx.module;

import java.lang.reflect.Constructor;

import org.puremvc.java.multicore.interfaces.ICommand;
import org.puremvc.java.multicore.patterns.facade.Facade;

/**
 * Facade bound to one activity. Each instance is a PureMVC multiton core whose key is the activity
 * name plus an int.
 */
public abstract class CommonFacade extends Facade {

    protected CommonMvcActivity activity;

    /**
     * Creates the facade bound to the given activity under the given multiton
     * key.
     * 
     * @param activity
     * @param mtKey
     */
    public CommonFacade(CommonMvcActivity activity, String mtKey) {
        super(mtKey);
        this.activity = activity;
        // commands are registered here, once the activity field is set
        initializeControllerDelegate();
    }


    /**
     * PureMVC runs this inside super(mtKey), before activity is assigned. Subclasses register
     * commands in initializeControllerDelegate instead.
     */
    @Override
    protected final void initializeController() {
        super.initializeController();
    }


    protected void initializeControllerDelegate() {
        registerCommand("CMD_COMMON_STARTUP", getStartupCommand());
    }

    public abstract ICommand getStartupCommand();

    protected final void startup() {
        // The startup command receives the bound activity as the notification body.
        sendNotification("CMD_COMMON_STARTUP", activity);
    }


    /**
     * For example, "MapActivity" and 42 give "MapActivity_42".
     */
    protected static final String getSingleKey(String actName, int hash) {
        return actName + "_" + hash;
    }

    /**
     * After removal, findOrCreateFacade with the same key builds a new facade.
     */
    public final void destoryInstance() {
        Facade.removeCore(multitonKey);
    }

    /**
     * find or create facade instance with given facade className
     * 
     * @param activity
     * @param actName
     * @param key
     * @param clsFacade
     * @return the facade, or null if it could not be created
     */
    public static final Facade findOrCreateFacade(CommonMvcActivity activity,
            String actName, int key, Class clsFacade) {
        Facade facade = null;
        String mvcKey = getSingleKey(actName, key);
        // An existing core is returned as is, whatever clsFacade and activity are passed, and it
        // keeps its original activity.
        if (Facade.hasCore(mvcKey)) {
            facade = Facade.getInstance(mvcKey);
        } else {
            try {
                // clsFacade must extend CommonFacade and declare a (CommonMvcActivity, String)
                // constructor. Any failure is printed and null is returned.
                Constructor constructor = clsFacade.getDeclaredConstructor(
                        CommonMvcActivity.class, String.class);
                facade = (CommonFacade) constructor.newInstance(activity,
                        mvcKey);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return facade;
    }

}
