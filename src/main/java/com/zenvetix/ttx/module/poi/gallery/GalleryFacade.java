/*
 * Wires the photo gallery module into the shared facade: startup runs GalleryStartupCmd, and the
 * load-more name is bound to LoadMorePhotoCmd, both built with the owning activity.
 */
package com.zenvetix.ttx.module.poi.gallery;

import com.zenvetix.ttx.module.CommonFacade;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.poi.gallery.controller.GalleryStartupCmd;
import com.zenvetix.ttx.module.poi.gallery.controller.LoadMorePhotoCmd;

import org.puremvc.java.multicore.interfaces.ICommand;

public class GalleryFacade extends CommonFacade {

	public GalleryFacade(CommonMvcActivity activity, String tag) {
		super(activity, tag);
	}

	@Override
	public ICommand getStartupCommand() {
		return new GalleryStartupCmd(activity);
	}

	@Override
	protected void initializeControllerDelegate() {
		super.initializeControllerDelegate();
		// The literal must equal GalleryNotificationNames.CMD_LOAD_MORE_PHOTO, or senders using
		// the constant never reach this command.
		registerCommand("CMD_LOAD_MORE_PHOTO", new LoadMorePhotoCmd(activity));
	}

}
