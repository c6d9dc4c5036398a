/*
 * Builds the form fields for a new ticket and sends them, with email, name and message, through a
 * TicketApi created on first use. Attachments become indexed entries, then custom fields from the
 * global config are added, then the caller's custom data.
 */
package com.uservoice.uservoicesdk.service;

import android.content.Context;

import com.google.gson.JsonElement;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.api.ServiceGenerator;
import com.uservoice.uservoicesdk.api.TicketApi;
import com.uservoice.uservoicesdk.bean.LocalAttachment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.ErrorHandler;

public class TicketService extends BaseService {
	private TicketApi ticketApi;

	public TicketService(Context context) {
		super(context);
	}
	
	/**
	 * The handler is stored before any API call, so the lazily created TicketApi picks it up.
	 */
	public TicketService(Context context, ErrorHandler errorHandler) {
		super(context);
		this.setErrorHandler(errorHandler);
	}

	public void createTicket(String email, String name, String message, List<LocalAttachment> attachments, Map<String, String> customData, Callback<JsonElement> callback) {
		Map<String, String> fields = new HashMap<String, String>();
		if (attachments != null) {
			// The index groups each attachment's three fields, e.g. the second attachment gives
			// ticket[attachments][1][name].
			for (int i = 0; i < attachments.size(); i++) {
				LocalAttachment attachment = attachments.get(i);
				fields.put(String.format("ticket[attachments][%d][name]", i), attachment.getFileName());
				fields.put(String.format("ticket[attachments][%d][data]", i), attachment.getData());
				fields.put(String.format("ticket[attachments][%d][content_type]", i), attachment.getContentType());
			}
		}
		
		// Config fields go in first, so a customData entry with the same key replaces the config
		// value.
		putCustomFeildToPost(fields);

		if (customData != null) {
			for (Map.Entry<String, String> entry : customData.entrySet()) {
				fields.put(String.format("ticket[custom_field_values][%s]", entry.getKey()), entry.getValue());
			}
		}
		
		getService().createTicket(email, name, message, fields, callback);
	}

	private TicketApi getService() {
		// Built once, with the error handler set at that moment; later handler changes do not
		// reach it.
		if (ticketApi == null) {
			ticketApi = ServiceGenerator.createService(getContext(), false, TicketApi.class, this.getErrorHandler());
		}
		return ticketApi;
	}
	
	private void putCustomFeildToPost(Map<String, String> postValues) {
		if (UserVoice.getConfig().getCustomFields() != null) {
			for (Map.Entry<String, String> entry : UserVoice.getConfig().getCustomFields().entrySet()) {
				postValues.put(String.format("ticket[custom_field_values][%s]", entry.getKey()), entry.getValue());
			}
		}
	}
}
