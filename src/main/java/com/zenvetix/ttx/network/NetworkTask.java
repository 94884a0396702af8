/*
 * Runs Actions off the calling thread through CommonAsyncTask, or synchronously through
 * executeSync. generateAction resolves a request's prerequisite by running that prerequisite first
 * with a listener that, on success, starts the original request as a new background task. On
 * failure, the caller's listener receives STATUS_DEPENDENT_REQUEST_FAIL.
 */
package com.zenvetix.ttx.network;

import com.zenvetix.ttx.app.CommonAsyncTask;
import com.zenvetix.ttx.network.protocal.CreateAnonymousRequest;
import com.zenvetix.ttx.network.protocal.CreateAnonymousrResponse;
import com.zenvetix.ttx.util.ContextManager;

public class NetworkTask extends CommonAsyncTask<Action, Void, Void> {

	private NetworkTask() {
	}
	
	public static void execute(HttpRequest request, IActionListener listener) {
		Action action = generateAction(request, listener);
		NetworkTask task = new NetworkTask();
		task.executeTask(action);
	}

	/**
	 * With a prerequisite, only the prerequisite runs on this thread; the original request is then
	 * started in the background.
	 */
	public static final void executeSync(HttpRequest request, IActionListener listener) {
		Action action = generateAction(request, listener);
		action.execute();
		return;
	}
	
	private static Action generateAction(final HttpRequest request, final IActionListener listener){
		Action action = null;
		final HttpRequest dependentRequest = request.getDependentRequest();
		if (dependentRequest == null) {
			action = new Action(request, listener);
		} else {
			action = new Action(dependentRequest, new IActionListener() {

				@Override
				public void actionFinished(HttpRequest dependentRequest, HttpResponse dependentResponse) {
					// For an anonymous-token request, success means a token could be parsed; the
					// status code alone is not checked.
					if (dependentRequest instanceof CreateAnonymousRequest){
						CreateAnonymousrResponse caResponse = new CreateAnonymousrResponse(dependentResponse);
						String token = caResponse.getAnonymousSsoToken();
						if (token != null) {
							// Storing the token before the original Action runs lets its getUrl
							// pick it up.
							ContextManager.getInstance().setAnonymousSsoToken(token);
							// The original is wrapped directly in a new Action, so its
							// prerequisite is not looked up again.
							Action a = new Action(request,listener);
							NetworkTask task = new NetworkTask();
							task.executeTask(a);
						}else{
							//Error here 
							HttpResponse rsp = new HttpResponse();
							rsp.setStatus(HttpResponse.STATUS_DEPENDENT_REQUEST_FAIL);
							listener.actionFinished(request, rsp);
						}
						
					}else{
						// Any other prerequisite must end with status 200 for the original request
						// to run.
						switch(dependentResponse.getStatus()){
						case HttpResponse.STATUS_OK:
							Action a = new Action(request,listener);
							NetworkTask task = new NetworkTask();
							task.executeTask(a);
							break;
						default:
							//Error here 
							HttpResponse rsp = new HttpResponse();
							rsp.setStatus(HttpResponse.STATUS_DEPENDENT_REQUEST_FAIL);
							listener.actionFinished(request, rsp);
							break;
						}
						
					}
				}

			});
		}
		return action;
	}
	
	@Override
	protected Void doInBackground(Action... reqs) {
		// Each Action runs in turn on the background thread; the task itself returns nothing.
		for (Action action : reqs) {
			action.execute();
		}
		return null;
	}
}
