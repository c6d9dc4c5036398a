package com.uservoice.uservoicesdk.event;

/**
 * Posted on the default EventBus once a comment has been posted and shown.
 */
public class PostComplete {
}
