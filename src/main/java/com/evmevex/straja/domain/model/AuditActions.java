/*
 * Holds the lower-case audit action identifiers as public static final String constants in a final
 * class whose private constructor blocks instances, so callers only read the fields. Every value
 * is its field name in lower case. Field names are unique, so every value is distinct and equals
 * can tell any two actions apart. Each field is a constant expression, so Java copies the literal
 * into every class that uses it and allows it as a switch case label; after a value changes, every
 * class that uses it must be rebuilt.
 */
package com.evmevex.straja.domain.model;

/** Canonical audit action identifiers for supported Straja behavior. */
public final class AuditActions {
    /**
     * Blank lines split the fields into blocks, but the blocks do not follow prefixes:
     * CHECKPOINT_DENY sits apart from the other checkpoint_ values, and MISSION_FAIL and
     * MISSION_EXPIRE sit near the end, so a change to one family needs a search of the whole
     * class.
     */
    public static final String NATIVE_FACTION = "native_faction";
    public static final String FACTION_RESTORE_FAILED = "faction_restore_failed";
    public static final String IDENTITY_CARD_ISSUE = "identity_card_issue";
    public static final String IDENTITY_CARD_REVOKE = "identity_card_revoke";
    public static final String IDENTITY_CARD_FORGE = "identity_card_forge";
    public static final String ARTIFACT_FORGE = "artifact_forge";
    public static final String ARTIFACT_MARK_FAILED = "artifact_mark_failed";
    public static final String ARTIFACT_REGISTER = "artifact_register";
    public static final String ARTIFACT_REVOKE = "artifact_revoke";
    /**
     * FORGERY_SEIZURE is a different string from SEIZURE, CAMP_EXIT_SEIZURE and
     * SEIZURE_ROUTE_FAILURE, so code matching one of them never matches the others.
     */
    public static final String FORGERY_DETECTED = "forgery_detected";
    public static final String FORGERY_SEIZURE = "forgery_seizure";
    /**
     * The BOLO cancel, resolve and expire names line up with CANCELLED, RESOLVED and EXPIRED in
     * BoloStatus, but these lower-case values never equal those enum names.
     */
    public static final String BOLO_CREATE = "bolo_create";
    public static final String BOLO_CANCEL = "bolo_cancel";
    public static final String BOLO_RESOLVE = "bolo_resolve";
    public static final String BOLO_EXPIRE = "bolo_expire";
    /**
     * GUARD_LETHAL_FORCE_FLAG is distinct from LETHAL_FORCE and LETHAL_RESOLVE further down, so
     * matching one does not match the others.
     */
    public static final String GUARD_LETHAL_FORCE_FLAG = "guard_lethal_force_flag";
    public static final String SUSPECT_KILLED = "suspect_killed";

    /**
     * QUIZ and TRAINING_QUIZ are separate values, as are JOIN_REQUEST and REJOIN, so filtering on
     * one does not pick up the other.
     */
    public static final String APPLICATION = "application";
    public static final String QUIZ = "quiz";
    public static final String INVITE = "invite";
    public static final String JOIN_REQUEST = "join_request";
    public static final String JOIN_REQUEST_REVIEW = "join_request_review";
    /**
     * The mission_ family continues at MISSION_CANCEL_ROLE_CHANGE, MISSION_FAIL and MISSION_EXPIRE
     * near the end of the class, so a prefix match on mission_ covers more than this block.
     */
    public static final String MISSION_ACCEPT = "mission_accept";
    public static final String MISSION_COMPLETE = "mission_complete";
    public static final String MISSION_CREATE_QUICK = "mission_create_quick";
    public static final String MISSION_DECLINE = "mission_decline";
    public static final String MISSION_GIVE = "mission_give";
    public static final String MISSION_INVITE = "mission_invite";
    public static final String MISSION_JOIN = "mission_join";
    public static final String MISSION_PRUNED = "mission_pruned";
    public static final String MISSION_REPORT = "mission_report";
    public static final String MISSION_RESEND_PACKAGE = "mission_resend_package";
    public static final String MISSION_REWARD = "mission_reward";
    public static final String MISSION_REWARD_OVERRIDE = "mission_reward_override";
    public static final String MISSION_REWARD_RECOVER = "mission_reward_recover";
    public static final String MISSION_TEMPLATE_CREATE = "mission_template_create";
    public static final String MISSION_TEMPLATE_DUPLICATE = "mission_template_duplicate";
    public static final String MISSION_TEMPLATE_ENABLE = "mission_template_enable";
    public static final String MISSION_TEMPLATE_SET = "mission_template_set";
    public static final String GIVE_UP = "give_up";
    /**
     * PROMOTE does not start with promotion_, so a match on that prefix finds PROMOTION_PETITION
     * and PROMOTION_PETITION_REVIEW but misses PROMOTE.
     */
    public static final String PROMOTE = "promote";
    public static final String DEMOTE = "demote";
    public static final String SUSPEND = "suspend";
    public static final String REINSTATE = "reinstate";
    public static final String FIRE = "fire";

    /**
     * ARMORY_BUY and ARMORY_RESERVE sit with the desk_ values but have their own prefix, while
     * CAMP_LINK_DESK, declared among the camp values, starts with camp_.
     */
    public static final String ARMORY_BUY = "armory_buy";
    public static final String ARMORY_RESERVE = "armory_reserve";
    public static final String DESK_CREATE = "desk_create";
    public static final String DESK_REMOVE = "desk_remove";
    public static final String DESK_LIST = "desk_list";
    public static final String DESK_PRICE = "desk_price";
    public static final String DESK_LABOR = "desk_labor";
    public static final String DESK_LEDGER = "desk_ledger";
    public static final String DESK_PICK = "desk_pick";
    public static final String DESK_QUARTERMASTER = "desk_quartermaster";
    public static final String DESK_SALE = "desk_sale";
    public static final String KIT_CLAIM = "kit_claim";

    /**
     * CUFF_TETHER in this block and CUFF_EXPIRE near the end share the cuff_ prefix with
     * CUFF_APPLY through CUFF_RECOVERY, which are declared in another place.
     */
    public static final String DUTY_START = "duty_start";
    public static final String DUTY_CHECKPOINT = "duty_checkpoint";
    public static final String CARRY_START = "carry_start";
    public static final String CUFF_TETHER = "cuff_tether";
    public static final String CARRY_STOP = "carry_stop";
    public static final String CARRY_RECOVERY = "carry_recovery";
    public static final String DUTY_STOP = "duty_stop";
    public static final String RESIGNATION_START = "resignation_start";
    public static final String RESIGNATION_CANCEL = "resignation_cancel";
    public static final String RESIGNATION_COMPLETE = "resignation_complete";
    public static final String PERSONNEL_AUTHORIZE = "personnel_authorize";
    public static final String PERSONNEL_ABSENCE = "personnel_absence";

    /**
     * EMERGENCY_END and EMERGENCY_CLEAR are different strings, as are INCIDENT_RESOLVE and
     * INCIDENT_EXPIRE, so code that handles both must name both.
     */
    public static final String EMERGENCY_START = "emergency_start";
    public static final String EMERGENCY_ALERT = "emergency_alert";
    public static final String EMERGENCY_END = "emergency_end";
    public static final String EMERGENCY_CLEAR = "emergency_clear";
    public static final String INCIDENT_CREATE = "incident_create";
    public static final String INCIDENT_ACCEPT = "incident_accept";
    public static final String INCIDENT_JOIN = "incident_join";
    public static final String INCIDENT_LEAVE = "incident_leave";
    public static final String INCIDENT_RESOLVE = "incident_resolve";
    public static final String INCIDENT_EXPIRE = "incident_expire";
    public static final String INCIDENT_ASSIGNMENT_REMOVED = "incident_assignment_removed";

    /**
     * Arrest-related names spread over several prefixes: prison_arrest, checkpoint_arrest,
     * fine_arrest, jailer_assault_arrest, the arrest_record_ pair and arrest_reward. None of them
     * equals AuditResults.ARREST, which is upper case.
     */
    public static final String PRISON_ARREST = "prison_arrest";
    public static final String ARREST_RECORD_CREATED = "arrest_record_created";
    public static final String ARREST_RECORD_FINALIZED = "arrest_record_finalized";
    /**
     * The camp_ prefix continues in the next block with CAMP_LINK_EXIT, CAMP_EXIT_SEIZURE,
     * CAMP_LABOR_RELEASE and CAMP_FREEDOM_PRICE.
     */
    public static final String CAMP_REGISTER = "camp_register";
    public static final String CAMP_TRANSFER = "camp_transfer";
    public static final String CAMP_UNREGISTER = "camp_unregister";
    public static final String CAMP_SPAWN = "camp_spawn";
    public static final String CAMP_LINK_DESK = "camp_link_desk";

    /**
     * JAIL_RELEASE, PRISON_RELEASE, CAMP_LABOR_RELEASE, LOCKER_RELEASE, RESTRAINT_RELEASE and
     * CUFF_EMERGENCY_RELEASE are all distinct, so a check on one release value does not cover the
     * rest.
     */
    public static final String JAIL_ENTER = "jail_enter";
    public static final String JAIL_RELEASE = "jail_release";
    public static final String JAILER_ASSAULT_ARREST = "jailer_assault_arrest";
    public static final String JAILER_ASSAULT_MISSION = "jailer_assault_mission";
    public static final String PRISON_HEARING = "prison_hearing";
    public static final String PRISON_RELEASE = "prison_release";
    public static final String PRISON_ESCORT = "prison_escort";
    public static final String PRISON_CELL_CREATE = "prison_cell_create";
    public static final String PRISON_BREAK = "prison_break";
    public static final String CAMP_LINK_EXIT = "camp_link_exit";
    public static final String CAMP_EXIT_SEIZURE = "camp_exit_seizure";
    public static final String CAMP_LABOR_RELEASE = "camp_labor_release";
    public static final String CAMP_FREEDOM_PRICE = "camp_freedom_price";
    public static final String PRISON_FUGITIVE = "prison_fugitive";
    public static final String PRISON_RECOVER = "prison_recover";
    public static final String PRISON_RECAPTURE = "prison_recapture";
    /**
     * BOUNTY_SURRENDER starts with bounty_, so a prefix match on surrender_ finds these four
     * values but not that one.
     */
    public static final String SURRENDER_REQUEST = "surrender_request";
    public static final String SURRENDER_ACCEPT = "surrender_accept";
    public static final String SURRENDER_REFUSE = "surrender_refuse";
    public static final String SURRENDER_SELF = "surrender_self";

    /**
     * Matching on fine_ includes the fine_appeal_ values, while matching on fine_appeal_ leaves
     * out FINE_PAYMENT_REVIEW.
     */
    public static final String FINE_ISSUE = "fine_issue";
    public static final String FINE_PAY = "fine_pay";
    public static final String FINE_ARREST = "fine_arrest";
    public static final String FINE_PRESENT = "fine_present";
    public static final String FINE_REFUSE = "fine_refuse";
    public static final String FINE_TASK_ACCEPT = "fine_task_accept";
    public static final String FINE_ESCALATE = "fine_escalate";
    public static final String FINE_APPEAL_SUBMIT = "fine_appeal_submit";
    public static final String FINE_APPEAL_REVIEW = "fine_appeal_review";
    public static final String FINE_APPEAL_BLOCK = "fine_appeal_block";
    public static final String FINE_APPEAL_AUTO_WAIVE = "fine_appeal_auto_waive";
    public static final String FINE_PAYMENT_REVIEW = "fine_payment_review";
    /**
     * DEBT_APPLY sits with the fines but starts with debt_, so a fine_ prefix match skips it.
     */
    public static final String DEBT_APPLY = "debt_apply";

    public static final String REPUTATION_DELTA = "reputation_delta";
    public static final String REPUTATION_REVERSAL = "reputation_reversal";
    public static final String LICENSE_GRANT = "license_grant";
    public static final String LICENSE_REVOKE = "license_revoke";
    public static final String SPECIALIZATION = "specialization";
    public static final String CORRUPTION = "corruption";
    public static final String PROMOTION_PETITION = "promotion_petition";
    public static final String PROMOTION_PETITION_REVIEW = "promotion_petition_review";
    /**
     * SALARY_PAYOUT sits here, while ARREST_REWARD and MISSION_REWARD are declared in other blocks
     * under other prefixes.
     */
    public static final String SALARY_PAYOUT = "salary_payout";

    /**
     * The bounty capture, expire and cancel names line up with CAPTURED, EXPIRED and CANCELLED in
     * BountyStatus, but these lower-case values never equal those enum names.
     */
    public static final String BOUNTY_POST = "bounty_post";
    public static final String BOUNTY_CAPTURE = "bounty_capture";
    public static final String BOUNTY_EXPIRE = "bounty_expire";
    public static final String BOUNTY_CANCEL = "bounty_cancel";
    /**
     * LEVY has no prefix even though it sits inside the bounty block, so a match on bounty_ misses
     * it.
     */
    public static final String LEVY = "levy";
    public static final String BOUNTY_ESCORT = "bounty_escort";
    public static final String BOUNTY_SURRENDER = "bounty_surrender";
    public static final String BOUNTY_BAIL = "bounty_bail";

    public static final String TRAINING_QUIZ = "training_quiz";
    public static final String TRAINING_MANUAL = "training_manual";
    /**
     * CHECKPOINT_DENY is declared here, apart from CHECKPOINT_AGGRESSIVE, CHECKPOINT_POLICY and
     * CHECKPOINT_ARREST further down.
     */
    public static final String CHECKPOINT_DENY = "checkpoint_deny";
    public static final String WANTED_ESCORT = "wanted_escort";
    public static final String REJOIN = "rejoin";

    /**
     * This final block has no blank-line breaks and mixes many prefixes, so a field's position
     * here tells nothing about its family.
     */
    public static final String RANK_GRANT = "rank_grant";
    public static final String NOTICE_DELIVERY = "notice_delivery";
    public static final String COMMISSIONER_PIN = "commissioner_pin";
    public static final String AUDIENCE_REQUEST = "audience_request";
    public static final String AUDIENCE_REVIEW = "audience_review";
    /**
     * SEIZURE has no prefix, unlike the evidence_ values after it, and it is a separate string
     * from ITEM_CONFISCATED and the other seizure names.
     */
    public static final String SEARCH_STARTED = "search_started";
    public static final String SEIZURE = "seizure";
    public static final String EVIDENCE_DEPOSIT = "evidence_deposit";
    public static final String EVIDENCE_TRANSFER = "evidence_transfer";
    public static final String EVIDENCE_RETURN = "evidence_return";
    public static final String EVIDENCE_DESTROY = "evidence_destroy";
    public static final String SEIZURE_ROUTE_FAILURE = "seizure_route_failure";
    /**
     * PROTOCOL_FINISH and PROTOCOL_STOP are separate values, so code that handles both must name
     * both.
     */
    public static final String PROTOCOL_START = "protocol_start";
    public static final String PROTOCOL_FINISH = "protocol_finish";
    public static final String PROTOCOL_STOP = "protocol_stop";
    public static final String PROTOCOL_FIXTURES = "protocol_fixtures";
    public static final String CHECKPOINT_AGGRESSIVE = "checkpoint_aggressive";
    public static final String CHECKPOINT_POLICY = "checkpoint_policy";
    public static final String CHECKPOINT_ARREST = "checkpoint_arrest";
    /**
     * The complaint_ values run without a break from COMPLAINT_SUBMIT to COMPLAINT_SATISFIED.
     * COMPLAINT_REPORT keeps the complaint_ prefix, while REPORT_SUBMIT and REPORT_REVIEW use
     * report_.
     */
    public static final String COMPLAINT_SUBMIT = "complaint_submit";
    public static final String COMPLAINT_CLAIM = "complaint_claim";
    public static final String COMPLAINT_JOIN = "complaint_join";
    public static final String COMPLAINT_LEAVE = "complaint_leave";
    public static final String COMPLAINT_REPORT = "complaint_report";
    public static final String COMPLAINT_ESCALATION = "complaint_escalation";
    public static final String COMPLAINT_WITHDRAW = "complaint_withdraw";
    public static final String COMPLAINT_CLOSE = "complaint_close";
    public static final String COMPLAINT_MOBILIZE = "complaint_mobilize";
    public static final String COMPLAINT_SATISFIED = "complaint_satisfied";
    public static final String REPORT_SUBMIT = "report_submit";
    public static final String REPORT_REVIEW = "report_review";
    public static final String LETHAL_FORCE = "lethal_force";
    public static final String LETHAL_RESOLVE = "lethal_resolve";
    public static final String CRATE_SEAL = "crate_seal";
    public static final String CRATE_UNSEAL = "crate_unseal";
    public static final String LOCKER_RELEASE = "locker_release";
    public static final String FOOD_CLAIM = "food_claim";
    /**
     * The cuff, restraint, whistle and resuscitation values separate DOWNED_START from DOWNED_WAKE
     * and DOWNED_TRANSPORT.
     */
    public static final String DOWNED_START = "downed_start";
    public static final String CUFF_APPLY = "cuff_apply";
    public static final String CUFF_ACCEPT = "cuff_accept";
    public static final String CUFF_REQUEST = "cuff_request";
    public static final String CUFF_EMERGENCY_RELEASE = "cuff_emergency_release";
    public static final String CUFF_RECOVERY = "cuff_recovery";
    public static final String RESTRAINT_MODE = "restraint_mode";
    public static final String RESTRAINT_RELEASE = "restraint_release";
    public static final String WHISTLE = "whistle";
    /**
     * After RESUSCITATION_START come three distinct values, INTERRUPT, COMPLETE and TIMEOUT, so
     * code that must react to each of them has to list all three.
     */
    public static final String RESUSCITATION_START = "resuscitation_start";
    public static final String RESUSCITATION_INTERRUPT = "resuscitation_interrupt";
    public static final String RESUSCITATION_COMPLETE = "resuscitation_complete";
    public static final String RESUSCITATION_TIMEOUT = "resuscitation_timeout";
    public static final String DOWNED_WAKE = "downed_wake";
    public static final String DOWNED_TRANSPORT = "downed_transport";
    public static final String CUSTODY_RECOVERY = "custody_recovery";
    public static final String CUSTODY_DEATH_RECOVERY = "custody_death_recovery";
    public static final String CUSTODY_REQUEST_DISCARD = "custody_request_discard";
    /**
     * WHIP_KNOCKOUT and BATON_KNOCKOUT share a suffix rather than a prefix, so only a suffix match
     * groups them.
     */
    public static final String WHIP_KNOCKOUT = "whip_knockout";
    public static final String BATON_KNOCKOUT = "baton_knockout";
    public static final String ROOM_CREATE = "room_create";
    public static final String HEARING_WARRANT_ISSUE = "hearing_warrant_issue";
    public static final String HEARING_WARRANT_PRESENT = "hearing_warrant_present";
    public static final String CUFF_EXPIRE = "cuff_expire";
    /**
     * ROPE_APPLY and HEAD_SACK_APPLY end in _apply like CUFF_APPLY and DEBT_APPLY, but each has a
     * different prefix.
     */
    public static final String ROPE_APPLY = "rope_apply";
    public static final String HEAD_SACK_APPLY = "head_sack_apply";
    public static final String HEAD_SACK_REMOVE = "head_sack_remove";
    /**
     * STORAGE_CFG_RESET is a different string from POLICY_RESET and from the upper-case
     * AuditResults.RESET.
     */
    public static final String STORAGE_DEPOSIT = "storage_deposit";
    public static final String STORAGE_THIEF_MARKED = "storage_thief_marked";
    public static final String STORAGE_THIEF_CLEARED = "storage_thief_cleared";
    public static final String STORAGE_CFG_RESET = "storage_cfg_reset";
    public static final String ARREST_REWARD = "arrest_reward";
    public static final String POLICY_SET = "policy_set";
    public static final String POLICY_RESET = "policy_reset";
    public static final String MERIT_DOCK = "merit_dock";
    /**
     * The archive_sheet_, archive_document_, archive_envelope_, archive_delivery and
     * archive_folder_ entries are interleaved, and ARCHIVE_SHEET_WRITE comes after
     * ARCHIVE_DELIVERY, so pick out a subgroup by its longer prefix rather than by position.
     */
    public static final String ARCHIVE_SHEET_SUBMIT = "archive_sheet_submit";
    public static final String ARCHIVE_SHEET_CREATE = "archive_sheet_create";
    public static final String ARCHIVE_SHEET_SIGN = "archive_sheet_sign";
    public static final String ARCHIVE_SHEET_COPY = "archive_sheet_copy";
    public static final String ARCHIVE_SHEET_REVOKE = "archive_sheet_revoke";
    public static final String ARCHIVE_DOCUMENT_ISSUE = "archive_document_issue";
    public static final String ARCHIVE_ENVELOPE_PACK = "archive_envelope_pack";
    public static final String ARCHIVE_DELIVERY = "archive_delivery";
    public static final String ARCHIVE_SHEET_WRITE = "archive_sheet_write";
    public static final String ARCHIVE_FOLDER_CREATE = "archive_folder_create";
    public static final String ARCHIVE_FOLDER_ISSUE = "archive_folder_issue";
    public static final String ARCHIVE_ROLE = "archive_role";
    /**
     * These three extend the mission_ prefix declared in the second block.
     */
    public static final String MISSION_CANCEL_ROLE_CHANGE = "mission_cancel_role_change";
    public static final String MISSION_FAIL = "mission_fail";
    public static final String MISSION_EXPIRE = "mission_expire";
    public static final String KUBEJS_MIGRATION = "kubejs_migration";
    public static final String ITEM_CONFISCATED = "item_confiscated";
    public static final String AUTO_MARK = "auto_mark";
    public static final String FRISK = "frisk";
    public static final String PATROL_BOOK = "patrol_book";

    /**
     * The extra spaces before the equals signs only align the source and have no effect on the
     * values.
     */
    public static final String DELEGATION_POLICY   = "delegation_policy";
    public static final String DELEGATION_ORDER    = "delegation_order";
    public static final String DELEGATION_RESOLVE  = "delegation_resolve";
    public static final String DELEGATION_REVOKE   = "delegation_revoke";

    /**
     * Because the class is final and its only constructor is private and empty, no instance or
     * subclass can be made; all use goes through the static fields.
     */
    private AuditActions() {
    }
}
