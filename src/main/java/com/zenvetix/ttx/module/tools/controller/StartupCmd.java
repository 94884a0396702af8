/*
 * Brings up the tools screen by creating a ToolsMediator for the command's activity, registering
 * it with the facade and then sending SHOW_TOOL_MAIN.
 */
package com.zenvetix.ttx.module.tools.controller;

import com.zenvetix.ttx.module.CommonCmd;
import com.zenvetix.ttx.module.CommonMvcActivity;
import com.zenvetix.ttx.module.tools.view.ToolsMediator;

import org.puremvc.java.multicore.interfaces.INotification;

public class StartupCmd extends CommonCmd {

	public StartupCmd(CommonMvcActivity activity) {
		super(activity);
	}

	@Override
	public void execute(INotification iNotification) {
		CommonMvcActivity mvcActivity = getActivity();

		ToolsMediator toolsMediator = new ToolsMediator(mvcActivity);
		// Registration must come first, because a mediator only receives notifications once it is
		// registered; sending SHOW_TOOL_MAIN earlier would build no layout.
		getFacade().registerMediator(toolsMediator);
		getFacade().sendNotification("SHOW_TOOL_MAIN");
	}

}
