/*
 * Builds one MessageDispatcher, adds it as an observer of the given ControlBase, and creates
 * twelve whiteboard command objects, each bound to that same ControlBase. Every command is kept in
 * a public final field and is also registered with the dispatcher, so callers and the dispatcher
 * hold the same instances.
 */
package com.lantarex.android.a.filerequest;

import com.lantarex.android.protocol.ControlBase;
import com.lantarex.android.protocol.MessageDispatcher;
import com.lantarex.android.chat.WhiteboardCommands;

public class ChatEventRegistry {

    public final WhiteboardCommands.BeginStrokeCommand chatSimple;
    public final WhiteboardCommands.EndStrokeCommand chatLinkStatus;
    public final WhiteboardCommands.BeginToolingCommand chatFlush;
    public final WhiteboardCommands.EndToolingCommand chatFormatted;
    public final WhiteboardCommands.UndoCommand chatMemberTyping;
    public final WhiteboardCommands.ClearCommand chatLink;
    public final WhiteboardCommands.DrawPointCommand chatMemberIsTyping;
    public final WhiteboardCommands.DrawLineCommand chatTypingToMembers;
    public final WhiteboardCommands.DrawRectangleCommand chatStatus;
    public final WhiteboardCommands.DrawEllipseCommand chatActivateLink;
    public final WhiteboardCommands.DrawImageCommand chatDisableLink;
    public final WhiteboardCommands.DrawEraseCommand chatTyping;

    public ChatEventRegistry(ControlBase controlBase) {
        // No field of this class keeps the dispatcher, so once the constructor returns this object
        // offers no way to reach it.
        MessageDispatcher dispatcher = new MessageDispatcher();
        // The dispatcher is attached before any command exists, but all twelve registrations below
        // still finish within this same constructor call.
        controlBase.addObserver(dispatcher);

        // All twelve commands receive the same controlBase that the dispatcher observes.
        chatSimple = new WhiteboardCommands.BeginStrokeCommand(controlBase);
        chatLinkStatus = new WhiteboardCommands.EndStrokeCommand(controlBase);
        chatFlush = new WhiteboardCommands.BeginToolingCommand(controlBase);
        chatFormatted = new WhiteboardCommands.EndToolingCommand(controlBase);
        chatMemberTyping = new WhiteboardCommands.UndoCommand(controlBase);
        chatLink = new WhiteboardCommands.ClearCommand(controlBase);
        chatMemberIsTyping = new WhiteboardCommands.DrawPointCommand(controlBase);
        chatTypingToMembers = new WhiteboardCommands.DrawLineCommand(controlBase);
        chatStatus = new WhiteboardCommands.DrawRectangleCommand(controlBase);
        chatActivateLink = new WhiteboardCommands.DrawEllipseCommand(controlBase);
        chatDisableLink = new WhiteboardCommands.DrawImageCommand(controlBase);
        chatTyping = new WhiteboardCommands.DrawEraseCommand(controlBase);

        // Register handlers with the dispatcher
        dispatcher.register(chatSimple);
        dispatcher.register(chatLinkStatus);
        dispatcher.register(chatFlush);
        dispatcher.register(chatFormatted);
        dispatcher.register(chatMemberTyping);
        dispatcher.register(chatLink);
        dispatcher.register(chatMemberIsTyping);
        dispatcher.register(chatTypingToMembers);
        dispatcher.register(chatStatus);
        dispatcher.register(chatActivateLink);
        dispatcher.register(chatDisableLink);
        // The registration order matches the construction order above. Keep both lists in step
        // when adding a command, since a command left out here is constructed but never
        // registered.
        dispatcher.register(chatTyping);
    }
}
