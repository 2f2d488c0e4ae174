/*
 * Gives the integer codes of a binary protocol symbolic names, as nested enums that each implement
 * CodedValue and keep their wire number in a final field. Every enum builds a static SparseArray
 * from code to constant when the class is first initialized, and most expose fromCode to turn a
 * received integer back into a constant. A code with no constant looks up as null. Where two
 * constants share a code, the lookup gives the one declared first. PointerButton and FileFlag also
 * convert between a bit mask and an EnumSet of flags.
 */
package com.lantarex.android.protocol;

import android.util.SparseArray;

import com.lantarex.android.sortedmap.Logger;

import java.util.EnumSet;

/**
 * Has only nested types and keeps no state of its own; the lookup maps inside the enums are filled
 * once, during class initialization.
 */
public class ProtocolConstants {
	/**
	 * Shared contract so that code handling any of these enums can read the wire integer through
	 * getCode without knowing which enum it holds.
	 */
	public interface CodedValue {
		/**
		 * Returns the number written to or read from the wire, not the ordinal, so constants can
		 * be reordered without changing the protocol.
		 */
		public int getCode();
	}

	/**
	 * Message identifiers, with sparse codes running from 0 into the tens of millions. That is why
	 * lookups go through a SparseArray keyed by code rather than an array indexed by code.
	 */
	public enum MessageType implements CodedValue {
		thinReserved(0),
		thinResponseRequested(1),
		thinResponse(2),
		thinCompressStream(3),
		thinCompressReset(132),
		thinServerResourceRequest(131337),
		thinServerResourceResponse(131344),
		thinControlVersion(10),
		thinControlPing(11),
		thinControlPong(12),
		thinControlActivate(141),
		thinControlSetEnvironment(142),
		thinControlSetAtom(15),
		thinControlSetTranslations(144),
		thinControlShowPrompt(145),
		thinControlSessionState(146),
		/**
		 * Shares code 147 with thinPromptingOpenUrl. Because this constant is declared first,
		 * fromCode(147) always returns thinControlOpenUrl.
		 */
		thinControlOpenUrl(147),
		thinControlNeedEnvironment(148),
		thinLEGACYControlReboot(149),
		thinLEGACYControlSetSpecialActions(150),
		thinLEGACYControlInvokeSpecialAction(151),
		thinLEGACYControlUpdateSpecialAction(152),
		thinControlPinYourself(153),
		thinControlQuitPending(28),
		thinControlQuit(29),
		thinChatSimple(30),
		thinChatFormatted(159),
		thinChatFlush(32),
		thinChatLink(163),
		thinChatActivateLink(164),
		thinChatDisableLink(37),
		thinChatIsTypingToMembers(38),
		thinChatMemberIsTyping(33),
		thinChatStatus(39),
		thinFileMkDir(169),
		thinFileGetDir(42),
		thinFileGetFile(43),
		thinFilePutFile(44),
		thinFileRemoveFile(173),
		thinFileRenameFile(174),
		thinFileTruncateFile(175),
		thinScreenStartSharing(200),
		thinScreenSharingStarted(201),
		thinScreenGetUpdates(51),
		thinScreenUpdateV1(52),
		thinScreenUpdate(57),
		thinScreenUpdateFlush(53),
		thinScreenRequestFormatV1(182),
		thinScreenRequestFormat(131412),
		thinScreenSetSize(183),
		thinScreenUpdateCache(56),
		thinScreenCacheDelete(58),
		thinScreenSelectMonitor(202),
		thinScreenSetMonitors(203),
		thinScreenSpecialAction(204),
		thinScreenSetSpecialActions(205),
		thinScreenReboot(206),
		thinScreenPointerEvent(70),
		thinScreenPointerWheelEvent(72),
		thinScreenPointerImageChanged(80),
		thinScreenPointerCacheIds(209),
		thinScreenPointerMoved(131458),
		thinScreenKeyboardEvent(71),
		thinScreenUpdateNstvRle(59),
		thinScreenUpdateNSTVCopyRect(86),
		thinScreenOverlayChanged(131463),
		thinClipboardGetContents(189),
		thinClipboardSetContents(190),
		thinSysInfoGetCategories(219),
		thinSysInfoGetData(220),
		thinSysInfoPerformAction(221),
		thinFormCreate(229),
		thinFormSetValues(230),
		thinFormGetValues(231),
		thinFormSetErrors(232),
		thinFormGetResponse(233),
		thinFormDestroy(234),
		thinCallbackCreate(239),
		thinCallbackDestroy(240),
		thinRepLogin(1048676),
		thinRepLoginResult(1048678),
		thinRepLoginChallenge(1179907),
		thinRepLogout(1048680),
		/**
		 * Shares code 1048686 with thinPromptingPopupNotify. Because this constant is declared
		 * first, fromCode(1048686) returns thinRepPopupNotify.
		 */
		thinRepPopupNotify(1048686),
		thinRepGenerateSupportSessionKey(1048696),
		thinRepSupportSessionKeyGenerated(1048697),
		thinRepGenerateSupportSessionKeyEmail(1048698),
		thinRepSupportSessionKeyEmailGenerated(1048699),
		thinRepSessionKeyTtlListRequest(1048704),
		thinRepSessionKeyTtlListResponse(1048705),
		thinRepShowOnPublicSite(1048706),
		thinRepPublicSitesRequest(1048711),
		thinRepPublicSitesResponse(1048712),
		thinRepInvokeGUIElement(1179959),
		thinRepScript(1179960),
		thinRepGetNextSession(1180217),
		thinRepAddQueue(1048776),
		thinRepDeleteQueue(1048777),
		thinRepAddSession(1048796),
		thinRepDeleteSession(1048797),
		thinRepJoinSession(1048806),
		thinRepJoinedSession(1048807),
		thinRepEndSession(1048816),
		thinRepLeftSession(1048817),
		thinRepAddMember(1048826),
		thinRepRemoveMember(1048828),
		thinRepMemberStateChanged(1048830),
		thinRepSessionAssignmentAlertRequest(1180256),
		thinRepSessionAssignmentAlertResponse(1180257),
		thinRepElevateSessionLegacy(1048876),
		thinRepElevateSessionRequest(1048877),
		thinRepTransferQueuesRequest(1048886),
		thinRepTransferQueuesResponse(1048887),
		thinRepTransferSession(1048891),
		thinRepInviteRepsRequest(1048896),
		thinRepInviteRepsResponse(1048897),
		thinRepInviteRep(1048901),
		thinRepKickMember(1048906),
		thinRepSessionCloseHelperInfo(1048914),
		thinRepSessionActivateHelperInfo(1048915),
		thinRepSessionPanicButtonPressed(1048916),
		thinRepJumpGroupsRequest(1048976),
		thinRepJumpGroupsResponse(1048977),
		thinRepPinSession(1048986),
		thinRepPinSessionResponse(1048987),
		thinRepUnpinSession(1048996),
		thinRepUnpinSessionResponse(1048997),
		thinRepCallbackDeployInfoRequest(1049076),
		thinRepCallbackInfoResponse(1049077),
		thinRepCallbackDeploy(1049086),
		thinRepCallbackUndeploy(1049096),
		thinRepExternalRepInviteProfilesRequest(1179985),
		thinRepExternalRepInviteProfilesResponse(1179986),
		thinRepExternalRepGenerateInviteKey(1179989),
		thinRepExternalRepInviteKeyGenerated(1179990),
		thinRepJumpItemSearch(1049176),
		thinRepJumpItemSearchError(1049177),
		thinRepJumpItemSearchResults(1049186),
		thinRepJumpItemStartSessionRequestV0(1049196),
		thinRepJumpItemStartSessionResponseV0(1049197),
		thinRepJumpItemStartSessionRequestV1(1049198),
		thinRepJumpItemStartSessionResponseV1(1049199),
		thinRepSessionNoteAdd(1049276),
		thinRepSessionNotesRequest(1049286),
		thinRepSessionNotesResponse(1049287),
		thinRepSessionNotesClear(1049296),
		thinRepSystemInfoRequest(1049376),
		thinRepSystemInfoRefused(1049377),
		thinRepSystemInfoReset(1049386),
		thinRepSystemInfoRefresh(1049396),
		thinRepSystemInfoCategoryAdded(1049406),
		thinRepSystemInfoCategoryFlush(1049416),
		thinRepSystemInfoCategoryData(1049426),
		thinRepCredentialInjectionRequest(1049576),
		thinRepWebBrowserControl(1049586),
		thinRepDashboardTakeSession(1180049),
		thinRepDashboardMonitorRep(1180050),
		thinRepDashboardAddSession(1180051),
		thinRepDashboardDeleteSession(1180052),
		thinRepDeclineSession(1180466),
		thinPacLoginSessionKey(16777317),
		thinPacLoginResult(16777326),
		thinPacLogout(16777327),
		thinPacAddMember(16777336),
		thinPacRemoveMember(16777337),
		thinPacOpenURL(16777341),
		thinPacShowPrompt(16777342),
		thinPacShowPromptResponse(16777343),
		thinWhiteboardBeginStroke(115),
		thinWhiteboardEndStroke(116),
		thinWhiteboardUndo(117),
		thinWhiteboardClear(118),
		thinWhiteboardDrawPoint(119),
		thinWhiteboardDrawLine(120),
		thinWhiteboardDrawRectangle(121),
		thinWhiteboardDrawEllipse(122),
		thinWhiteboardDrawImage(123),
		thinWhiteboardDrawErase(124),
		thinWhiteboardBeginTooling(125),
		thinWhiteboardEndTooling(126),
		thinPromptingShowPrompt(33554533),
		thinPromptingShowPromptResponse(33554534),
		thinPromptingGetText(33554535),
		thinPromptingGetTextResponse(33554536),
		thinPromptingGetNumber(33554537),
		thinPromptingGetNumberResponse(33554538),
		thinPromptingGetTime(33554539),
		thinPromptingGetTimeResponse(33554540),
		thinPromptingGetDuration(33554541),
		thinPromptingGetDurationResponse(33554542),
		thinPromptingGetCredentials(33554543),
		thinPromptingGetCredentialsResponse(33554544),
		thinPromptingCancelPrompt(33554547),
		/**
		 * Can be sent through getCode, but fromCode never returns it: a received 147 decodes as
		 * thinControlOpenUrl. Compare codes rather than constants when either meaning must match.
		 */
		thinPromptingOpenUrl(147),
		/**
		 * Same situation as thinPromptingOpenUrl. Incoming 1048686 resolves to thinRepPopupNotify,
		 * so code that switches on the decoded constant never sees this one.
		 */
		thinPromptingPopupNotify(1048686),
		thinShellStart(2097252),
		thinShellStop(2097253),
		thinShellGetUpdates(2097254),
		thinShellKeyboard(2097255),
		thinShellSetTerminalSize(2097256),
		thinShellSetScrollPosition(2097257),
		thinShellStarted(2097258),
		thinShellStopped(2097259),
		thinShellUpdate(2097260),
		thinShellFlush(2097261),
		thinShellScrollPosition(2097262),
		thinShellTerminalSize(2097263),
		thinPinnedClientAuthentication(17825893),
		thinPinnedClientStatsUpdate(17825894),
		thinPinnedClientAuthenticationSuccess(17825895),
		thinPinnedClientAuthenticationFailure(17825896),
		thinPinnedClientUnpin(17825897),
		thinPinnedClientStartSession(17825898),
		thinPinnedClientRequestStatsUpdate(17825899);

		/**
		 * Filled once in the static block below and only read afterwards through fromCode.
		 */
		private static final SparseArray<MessageType> codeMap = new SparseArray<MessageType>();
		static {
			// EnumSet.allOf iterates in declaration order. The indexOfKey check skips a code that
			// is already present, so the first-declared constant keeps each shared code; without
			// the check, the later duplicate would overwrite it.
			for(final MessageType val : EnumSet.allOf(MessageType.class)) {
				if(codeMap.indexOfKey(val.code) < 0)
					codeMap.put(val.code, val);
			}
		}

		/**
		 * Exact-match lookup. A code with no constant, such as 4, returns null, so callers must
		 * handle null before switching on the result.
		 */
		public static MessageType fromCode(int code) {
			return codeMap.get(code);
		}

		private final int code;
		private MessageType(int code) { this.code = code;	}
		/**
		 * Returns the value given in the constant's declaration, including for constants whose
		 * code repeats another's.
		 */
		@Override public int getCode() { return this.code; }
	};

	/**
	 * Key symbols sent for keyboard input, named after X11 keysyms. Unlike MessageType, every code
	 * here is listed once.
	 */
	public enum Keysym implements CodedValue {
		XK_NONE(0x0000),
		XK_UNICODE(0x1000000),
		XK_Delete(0xFFFF),
		XK_BackSpace(0xFF08),
		XK_Tab(0xFF09),
		XK_Clear(0xFF0B),
		XK_Return(0xFF0D),
		XK_Pause(0xFF13),
		XK_Escape(0xFF1B),
		XK_Home(0xFF50),
		XK_Left(0xFF51),
		XK_Up(0xFF52),
		XK_Right(0xFF53),
		XK_Down(0xFF54),
		XK_Page_Up(0xFF55),
		XK_Page_Down(0xFF56),
		XK_End(0xFF57),
		XK_Insert(0xFF63),
		XK_Menu(0xFF67),
		XK_Num_Lock(0xFF7F),
		XK_KP_Enter(0xFF8D),
		XK_KP_Home(0xFF95),
		XK_KP_Left(0xFF96),
		XK_KP_Up(0xFF97),
		XK_KP_Right(0xFF98),
		XK_KP_Down(0xFF99),
		XK_KP_Page_Up(0xFF9A),
		XK_KP_Page_Down(0xFF9B),
		XK_KP_End(0xFF9C),
		XK_KP_Insert(0xFF9E),
		XK_KP_Delete(0xFF9F),
		XK_KP_Multiply(0xFFAA),
		XK_KP_Add(0xFFAB),
		XK_KP_Subtract(0xFFAD),
		XK_KP_Decimal(0xFFAE),
		XK_KP_Divide(0xFFAF),
		XK_KP_0(0xFFB0),
		XK_KP_1(0xFFB1),
		XK_KP_2(0xFFB2),
		XK_KP_3(0xFFB3),
		XK_KP_4(0xFFB4),
		XK_KP_5(0xFFB5),
		XK_KP_6(0xFFB6),
		XK_KP_7(0xFFB7),
		XK_KP_8(0xFFB8),
		XK_KP_9(0xFFB9),
		XK_KP_Equal(0xFFBD),
		XK_F1(0xFFBE),
		XK_F2(0xFFBF),
		XK_F3(0xFFC0),
		XK_F4(0xFFC1),
		XK_F5(0xFFC2),
		XK_F6(0xFFC3),
		XK_F7(0xFFC4),
		XK_F8(0xFFC5),
		XK_F9(0xFFC6),
		XK_F10(0xFFC7),
		XK_F11(0xFFC8),
		XK_F12(0xFFC9),
		XK_Shift_L(0xFFE1),
		XK_Shift_R(0xFFE2),
		XK_Control_L(0xFFE3),
		XK_Control_R(0xFFE4),
		XK_Caps_Lock(0xFFE5),
		XK_Alt_L(0xFFE9),
		XK_Alt_R(0xFFEA),
		XK_Super_L(0xFFEB);

		/**
		 * The capacity is only a sizing hint: XK_Super_L is declared last, so its ordinal plus one
		 * equals the number of constants. If another constant is appended after it, the map still
		 * grows as needed.
		 */
		private static final SparseArray<Keysym> codeMap = new SparseArray<Keysym>(XK_Super_L.ordinal()+1);	//It has ALL the values, so just fit it.
		static {
			// There is no duplicate check here, unlike the other enums. If a repeated code were
			// added, fromCode would return the last-declared constant for it.
			for(final Keysym val : EnumSet.allOf(Keysym.class))
				codeMap.put(val.code, val);
		}
		
		/**
		 * Returns null for any keysym value not listed above, so unlisted keys cannot be decoded
		 * to a constant.
		 */
		public static Keysym fromCode(int code) {
			return codeMap.get(code);
		}
		private final int code;
		private Keysym(int code) { this.code = code; };
		@Override public int getCode() { return this.code; }
	};

	/**
	 * Screen pixel formats: the code is the bit depth, with bit 0 used as a compression flag. Each
	 * constant precomputes its depth without that flag and its bytes per pixel.
	 */
	public enum ScreenFormat implements CodedValue {
		/**
		 * The bare compression flag. Its evenCode is 0, so its bytesPerPixel is (0 + 7) / 8 = 0.
		 */
		thinScreenFormatCompressed(0x01),
		thinScreenFormat2(0x02),
		/**
		 * Built by ORing the flag onto the base depth: 0x02 | 0x01 gives 0x03. It must stay
		 * declared after thinScreenFormat2 and thinScreenFormatCompressed, because their codes are
		 * read while this constant is constructed.
		 */
		thinScreenFormat2z(thinScreenFormat2.getCode() | thinScreenFormatCompressed.getCode()),
		thinScreenFormat8(0x08),
		thinScreenFormat8z(thinScreenFormat8.getCode() | thinScreenFormatCompressed.getCode()),
		thinScreenFormat16(0x10),
		thinScreenFormat16z(thinScreenFormat16.getCode() | thinScreenFormatCompressed.getCode()),
		thinScreenFormat24(0x18),
		thinScreenFormat24z(thinScreenFormat24.getCode() | thinScreenFormatCompressed.getCode()),
		thinScreenFormat32(0x20),
		thinScreenFormat32z(thinScreenFormat32.getCode() | thinScreenFormatCompressed.getCode()),
		thinScreenFormat64(0x40),
		thinScreenFormat64z(thinScreenFormat64.getCode() | thinScreenFormatCompressed.getCode());
		
		private static final SparseArray<ScreenFormat> codeMap = new SparseArray<ScreenFormat>();
		static {
			// All codes are distinct here, so the indexOfKey check currently never skips a
			// constant. It only keeps the first one if a duplicate is ever added.
			for(final ScreenFormat val : EnumSet.allOf(ScreenFormat.class)) {
				if(codeMap.indexOfKey(val.code) < 0)
					codeMap.put(val.code, val);
			}
		}
		
		/**
		 * Needs the full code including the compression bit: 0x19 returns thinScreenFormat24z, and
		 * 0x18 returns thinScreenFormat24.
		 */
		public static ScreenFormat fromCode(int code) {
			return codeMap.get(code);
		}

		private final int code;
		private final int evenCode;
		private final int bytesPerPixel;

		/**
		 * Derives evenCode and bytesPerPixel once, from the code alone, so the getters never
		 * recompute them.
		 */
		private ScreenFormat(int code) { 
			this.code = code;

			int evenCodeAtt;
			// A set bit 0 means the compressed variant, and XOR clears just that bit. For example,
			// 0x19 (thinScreenFormat24z) becomes 0x18.
			if ((code & 0x01) > 0)	//if has z, even it off
				evenCodeAtt = code ^ 0x01;
			else
				evenCodeAtt = code;
			// Worked values for the byte count computed below: depth 2 gives (2 + 7) / 8 = 1,
			// depth 24 gives 31 / 8 = 3, depth 32 gives 39 / 8 = 4, and depth 64 gives 71 / 8 = 8.
			// Compressed variants get the same count as their base.
			this.evenCode = evenCodeAtt; 
						
			//with this calculation (7 added to the uncompressed code) the codes that are evenly divisible by 8 (bits per byte) give that byte count.
			//others round up to the next byte count to hold the overflow bits.
			this.bytesPerPixel = (evenCodeAtt + 7) / 8;
		};
		/**
		 * Includes the compression bit, unlike getEvenCode.
		 */
		@Override public int getCode() { return this.code; }
		/**
		 * @return if the format is not compressed, then this is the same as getCode(). Otherwise it is the non-compressed code.
		 */
		public int getEvenCode() { return evenCode; }
		/**
		 * @return the number of bytes per pixel
		 */
		public int getBytesPerPixel() { return bytesPerPixel; }
	};

	/**
	 * Keys for environment values exchanged between peers. The codes are sparse, and a few
	 * constants alias another's code.
	 */
	public enum EnvironmentKey implements CodedValue {
		ENV_RESERVED(0x0),
		ENV_CLIENT_VERSION(0x1),
		ENV_SERVER_VERSION(0x2),
		ENV_CLIENT_TIMESTART(0x20105),
		ENV_CLIENT_TIMESKEW(0x20106),
		ENV_CAP_FILE(0xB),
		ENV_CAP_NSTV(0xC),
		ENV_CAP_NSTV_CONTROL(0x20113),
		ENV_CAP_NSTV_VP9(0x20114),
		/**
		 * Takes its code from ENV_CAP_NSTV, so the two always stay equal. Since ENV_CAP_NSTV is
		 * declared first, fromCode(0xC) returns ENV_CAP_NSTV and never this constant.
		 */
		ENV_CAP_SCREENSHARING(ENV_CAP_NSTV.getCode()),
		ENV_CAP_STATUS(0xD),
		ENV_CAP_SHELL(0xE),
		ENV_CAP_SYSINFO(0xF),
		ENV_CAP_ELEVATE(0x10),
		ENV_CAP_PROMPT(0x11),
		ENV_CAP_CLIPBOARD(0x12),
		ENV_CAP_REBOOT(0x13),
		ENV_CAP_CALLBACK(0x14),
		ENV_CAP_ZLIB(0x15),
		ENV_CAP_POINTERINJECTION(0x16),
		ENV_CAP_PHYSICALPOINTER(0x20223),
		ENV_CAP_VIRTUALPOINTER(0x18),
		ENV_CAP_PRIVACY(0x20224),
		ENV_CAP_CHAT(0x1A),
		ENV_CAP_CHATFILE(0x1B),
		ENV_CAP_PINSESSION(0x1C),
		ENV_CAP_LOCK(0x1D),
		ENV_CAP_SECUREPROMPT(0x1F),
		ENV_CAP_NOTES(0x20132),
		ENV_CAP_PUSHURL(0x20133),
		ENV_CAP_WHITEBOARD(0x28),
		ENV_CAP_PINNED(0x29),
		ENV_CHAT_INDENT(0x33),
		ENV_OS_TYPE(0x3D),
		ENV_OS_VERSION(0x3E),
		ENV_OS_NAME(0x3F),
		ENV_USER_HOST(0x41),
		ENV_USER_NAME(0x42),
		ENV_USE_SOCKETTIMEOUT(0x20167),
		ENV_NSTV_DEPTH(0x47),
		ENV_NSTV_VIEWONLY(0x48),
		ENV_NSTV_OVERLAY(0x49),
		ENV_NSTV_WIDTH(0x4A),
		ENV_NSTV_HEIGHT(0x4B),
		ENV_NSTV_AUTOFLUSH(0x4C),
		ENV_NSTV_MAXPIXELS(0x20177),
		ENV_NSTV_NO_CONTROL_SELF(0x20278),
		ENV_NSTV_PRIVACYDISPLAY(0x20279),
		ENV_NSTV_CAPMULTIRGN(0x20280),
		ENV_NSTV_ALLDISPLAYS(0x20281),
		ENV_NSTV_DEPTHS(0x20282),
		ENV_NSTV_DEPTHSSUPPORTED(0x20283),
		ENV_NSTV_CURRENTDISPLAY(0x20284),
		ENV_NSTV_VIEWPORT_WIDTH(0x20285),
		ENV_NSTV_VIEWPORT_HEIGHT(0x20286),
		ENV_NLS_NAME(0x51),
		ENV_TIME_OFFSET(0x52),
		ENV_FILE_SLASH(0x53),
		ENV_EXIT_URL(0x54),
		ENV_COMPUTER_NAME(0x55),
		ENV_TIME_TZNAME(0x56),
		ENV_CALLBACK_KEY(0x5B),
		ENV_CALLBACK_DATE(0x5C),
		ENV_CALLBACK_EDITABLE(0x5D),
		ENV_SESSION_ENDOPTIONS(0x65),
		ENV_SESSION_EXTERNALKEY(0x66),
		ENV_SESSION_LOCK(0x67),
		ENV_SESSION_TRANSFER(0x69),
		ENV_SESSION_SHARE(0x6A),
		ENV_SESSION_KICK(0x6B),
		ENV_SESSION_PINNED(0x6C),
		ENV_SESSION_PINNABLE_JUMP_GROUPS(0x20450),
		ENV_SESSION_CALLBACK(0x6D),
		ENV_SESSION_SECUREDESKTOP(0x6E),
		ENV_SESSION_SECUREDESKTOP_TITLE(0x204A0),
		ENV_SESSION_SECUREDESKTOP_TEXT(0x204A1),
		ENV_SESSION_ENDOPTION_LEAVE(0x6F),
		ENV_SESSION_ENDOPTION_END(0x70),
		ENV_SESSION_ENDOPTION_HOLD(0x71),
		ENV_SESSION_CALLBACK_IS_DEPLOYED(0x72),
		ENV_SESSION_ACCEPT(0x20104),
		ENV_SESSION_DECLINE(0x20201),
		ENV_SESSION_POINTERABSOLUTE(0x20210),
		ENV_SESSION_IS_PINNED(0x20211),
		ENV_SESSION_CLIPSEND(0x20301),
		ENV_SESSION_CLIPRECV(0x20302),
		ENV_SESSION_CLIPENABLED(0x20303),
		ENV_SESSION_SPECIALACTIONS(0x20400),
		ENV_SESSION_POWEROPTIONS(0x20401),
		ENV_SESSION_CTRLALTDEL(0x20402),
		ENV_SESSION_SERVERCONTROLOPTIONS(0x20403),
		ENV_SESSION_CREDENTIALINJECTION(0x20404),
		ENV_SESSION_HELPERINFORMATION(0x20405),
		ENV_SESSION_HELPERINFORMATIONISACTIONABLE(0x20406),
		ENV_SESSION_WEBBROWSER_STATE(0x20407),
		ENV_SESSION_WEBBROWSER_URL(0x20408),
		ENV_AV_SESSION_POWEROPTIONS(0x20409),
		ENV_AV_WEB_SESSION(0x20410),
		ENV_AV_WEB_BACK(0x20411),
		ENV_AV_WEB_FORWARD(0x20412),
		ENV_AV_WEB_RELOAD_OR_STOP(0x20413),
		ENV_WEB_IS_RELOADING(0x20414),
		ENV_CAP_REPSHOWONPUBLICLIST(0xC8),
		ENV_CAP_REPINVITE(0xC9),
		ENV_CAP_REPDASHBOARDTAKESESSION(0x20101),
		ENV_CAP_REPDASHBOARDMONITORREP(0x20102),
		ENV_CAP_REPAUTOASSIGN(0x20203),
		ENV_CAP_REPGETNEXTSESSION(0x20206),
		ENV_REP_SHOWONPUBLICLIST(0xDC),
		ENV_REP_DISPLAYNAME(0xDD),
		ENV_REP_CAPNSTVTUNNEL(0xDE),
		ENV_REP_JUMPITEMS(0xDF),
		ENV_REP_SESSIONKEYGENERATE(0xE0),
		ENV_REP_USERTYPE(0xE1),
		ENV_REP_DASHBOARD(0x20103),
		ENV_REP_IDLESINCE(0x20204),
		ENV_REP_AUTOASSIGN(0x20205),
		ENV_REP_JUMP_VERSION(0x20207),
		ENV_REP_SPECIALACTION_VERSION(0x20208),
		ENV_REP_MAX_JUMP_ITEM_RESULTS(0x20209),
		ENV_REP_MAXSESSIONS(0x2020A),
		ENV_REP_ELEVATE_VERSION(0x2020B),
		ENV_PINNED_STATS(0x12D),
		ENV_PINNED_RECONNECT_DELAY(0x12E),
		ENV_PINNED_RESTRICT_UNINSTALL(0x12F),
		ENV_PINNED_MAX_OFFLINE_DAYS(0x130),
		ENV_PINNED_PING_INTERVAL(0x131),
		ENV_PAC_PRESENTATIONNAME(0x1F5),
		ENV_PAC_DISPLAYNAME(0x1F7),
		ENV_PAC_AUDIOTEXT(0x1F8),
		ENV_PAC_CAP_CONTROL(0x1FE),
		ENV_PAC_IS_CONTROLLING(0x1FF);

		private static final SparseArray<EnvironmentKey> codeMap = new SparseArray<EnvironmentKey>();
		static {
			// Iterates in declaration order and skips codes already present, which is what makes
			// aliases like ENV_CAP_SCREENSHARING lose to the earlier constant.
			for(final EnvironmentKey val : EnumSet.allOf(EnvironmentKey.class)) {
				if(codeMap.indexOfKey(val.code) < 0)
					codeMap.put(val.code, val);
			}
		}
		
		/**
		 * Returns null for any key not declared here, so values sent under unknown keys must be
		 * handled by the caller.
		 */
		public static EnvironmentKey fromCode(int code) {
			return codeMap.get(code);
		}

		private final int code;
		private EnvironmentKey(int code) { this.code = code; };
		@Override public int getCode() { return this.code; }
	};
	
	/**
	 * Error numbers running consecutively from 0x0 to 0x22, named as in the POSIX errno list. This
	 * enum has no fromCode method.
	 */
	public enum ErrorCode implements CodedValue {
		  /* 0 */
		  ENONE            (0x0),     /* No error */
		  EPERM            (0x1),     /* Operation not permitted */
		  ENOENT           (0x2),     /* No such file or directory */
		  ESRCH            (0x3),     /* No such process */
		  EINTR            (0x4),     /* Interrupted system call */
		  EIO     	       (0x5),     /* I/O error */
		  ENXIO   	       (0x6),     /* No such device or address */
		  E2BIG   	       (0x7),     /* Arg list too long */
		  ENOEXEC          (0x8),     /* Exec format error */
		  EBADF   	       (0x9),     /* Bad file number */

	      /* 10 */
		  ECHILD  	       (0xA),     /* No child processes */
		  EAGAIN  	       (0xB),     /* Try again */
		  ENOMEM  	       (0xC),     /* Out of memory */
		  EACCES  	       (0xD),     /* Permission denied */
		  EFAULT  	       (0xE),     /* Bad address */
		  ENOTBLK 	       (0xF),     /* Block device required */
		  EBUSY   	       (0x10),     /* Device or resource busy */
		  EEXIST  	       (0x11),     /* File exists */
		  EXDEV   	       (0x12),     /* Cross-device link */
		  ENODEV  	       (0x13),     /* No such device */

		  /* 20 */
		  ENOTDIR 	       (0x14),     /* Not a directory */
		  EISDIR  	       (0x15),     /* Is a directory */
		  EINVAL  	       (0x16),     /* Invalid argument */
		  ENFILE  	       (0x17),     /* File table overflow */
		  EMFILE  	       (0x18),     /* Too many open files */
		  ENOTTY  	       (0x19),     /* Not a typewriter */
		  ETXTBSY 	       (0x1A),     /* Text file busy */
		  EFBIG   	       (0x1B),     /* File too large */
		  ENOSPC  	       (0x1C),     /* No space left on device */
		  ESPIPE  	       (0x1D),     /* Illegal seek */

		  /* 30 */
		  EROFS   	       (0x1E),     /* Read-only file system */
		  EMLINK  	       (0x1F),     /* Too many links */
		  EPIPE   	       (0x20),     /* Broken pipe */
		  EDOM    	       (0x21),     /* Math argument out of domain of func */
		  ERANGE  	       (0x22),     /* Math result not representable */
		  
		  ;

		private static final SparseArray<ErrorCode> codeMap = new SparseArray<ErrorCode>();
		static {
			// Puts without a duplicate check; because every code here is distinct, each constant
			// gets its own entry.
			for(final ErrorCode val : EnumSet.allOf(ErrorCode.class))
					codeMap.put(val.code, val);
		}

		private final int code;
		private ErrorCode(int code) { this.code = code; };
		@Override public int getCode() { return this.code; }
	}
	
	/**
	 * Pointer buttons as single-bit flags, except thinButtonNone, which is zero. One event can
	 * carry several buttons at once in a single mask.
	 */
	public enum PointerButton implements CodedValue {
		/**
		 * A zero code can never match in the bit test inside collectFlags. It only comes back from
		 * the explicit zero check there, or from fromCode(0).
		 */
		thinButtonNone(0x00),
		thinButtonLeft(0x01),
		thinButtonMiddle(0x02),
		thinButtonRight(0x04),
		thinButtonWheelUpDown(0x08),
		thinButtonWheelLeftRight(0x10),
		thinButtonXButton1(0x20),
		thinButtonXButton2(0x40),
		;
		
		private static final SparseArray<PointerButton> codeMap = new SparseArray<PointerButton>();
		static {
			for(final PointerButton val : EnumSet.allOf(PointerButton.class)) {
				if(codeMap.indexOfKey(val.code) < 0)
					codeMap.put(val.code, val);
			}
		}

		private final int code;
		private PointerButton(int code) { this.code = code; }
		@Override
		public int getCode() {
			return code;
		}

		/**
		 * Exact match only: a combined mask such as 0x05 returns null because no single constant
		 * has that code. Use collectFlags to decode combinations.
		 */
		public static PointerButton fromCode(int flagVal) {
			return codeMap.get(flagVal);
		}

		/**
		 * Splits a mask into the buttons whose bits are set. For example, 0x05 yields
		 * {thinButtonLeft, thinButtonRight}, and 0x0 yields {thinButtonNone}.
		 */
		public static EnumSet<PointerButton> collectFlags(int flagsVal) {
			// Needed because the loop below adds nothing for a zero mask, which would produce an
			// empty set instead of thinButtonNone.
			if(flagsVal == 0 && fromCode(0) != null) {
				return EnumSet.of(PointerButton.fromCode(flagsVal));
			}
			EnumSet<PointerButton> set = EnumSet.noneOf(PointerButton.class);
			for(final PointerButton flg : PointerButton.values()) {
				// Every code is a non-negative value up to 0x40, so the AND is never negative, and
				// bits above 0x40 are dropped. For example, 0x85 gives {thinButtonLeft,
				// thinButtonRight}.
				if((flg.code & flagsVal) > 0)
					set.add(flg);
			}
			return set;
		}
	};
	
	/**
	 * Describes what a response to a request carries, with codes 0 through 3. There is no
	 * fromCode, so only the enum-to-integer direction is exposed.
	 */
	public enum ResponseType implements CodedValue {
		RESPONSE_TIMEOUT(0),			// Request timed out
		RESPONSE_ERRORCODE(1),			// Response includes an error code
		RESPONSE_RAW(2),				// Response is composed of only raw data
		RESPONSE_INT(3),				// Response is a 32 bit raw integer
	
		;
		private static final SparseArray<ResponseType> codeMap = new SparseArray<ResponseType>();
		static {
			for(final ResponseType val : EnumSet.allOf(ResponseType.class)) {
				if(codeMap.indexOfKey(val.code) < 0)
					codeMap.put(val.code, val);
			}
		}

		private final int code;
		private ResponseType(int code) { this.code = code; }
		@Override
		public int getCode() {
			return code;
		}
	};
	
	/**
	 * File attribute bits. Several can be set at once, so they travel as a combined mask built by
	 * toBitmask.
	 */
	public enum FileFlag implements CodedValue {
	    thinFileRead(0x01),	// File is readable
	    thinFileWrite(0x02),// File is writable
	    thinFileHidden(0x04),// File is hidden
	    thinFileDirectory(0x08),// This object is a directory entry
	    ;
		private static final SparseArray<FileFlag> codeMap = new SparseArray<FileFlag>();
		static {
			for(final FileFlag val : EnumSet.allOf(FileFlag.class)) {
				if(codeMap.indexOfKey(val.code) < 0)
					codeMap.put(val.code, val);
			}
		}

		private final int code;
		private FileFlag(int code) { this.code = code; }
		@Override
		public int getCode() {
			return code;
		}
		/**
		 * Exact match only: a combined mask such as 0x03 returns null.
		 */
		public static FileFlag fromCode(int flagVal) {
			return codeMap.get(flagVal);
		}
		/**
		 * ORs the set into one mask. The flags argument must not be null, because the loop
		 * iterates it directly.
		 */
		public static int toBitmask(EnumSet<FileFlag> flags) {
			// No FileFlag currently has code 0, so fromCode(0x00) is null and this branch is
			// skipped. If a zero-code constant were added, it would take precedence: any other
			// members would be logged as an error, and 0 would still be returned.
			if(fromCode(0x00) != null && flags.contains(fromCode(0x00))) {
				if(flags.size() > 1) {
					String name = fromCode(0x00).name();
					Logger.error(FileFlag.class, "Included "+name+", the \"no value set\" flag, but also included other values. This is a runtime error and should be corrected.");
				}
				return fromCode(0x00).code;
			}
			// An empty set gives 0. For example, {thinFileRead, thinFileDirectory} gives 0x01 |
			// 0x08 = 0x09. An EnumSet cannot hold a flag twice, so no bit is ORed in twice.
			int val = 0;
			for(final FileFlag flg : flags) {
				val = val | flg.code;
			}
			return val;
		}
	}
}
