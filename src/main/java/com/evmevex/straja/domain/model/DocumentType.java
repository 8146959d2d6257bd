/*
 * Lists the kinds of document as a bare enum; the declared order fixes each constant's ordinal.
 */
package com.evmevex.straja.domain.model;

/** The kinds of document. */
public enum DocumentType {
    RECRUITMENT_ORDER,
    APPOINTMENT_ORDER,
    MISSION_ORDER,
    PROMOTION_APPLICATION,
    EQUIPMENT_RETURN_PROOF,
    COMPLAINT,
    REPORT,
    OFFICIAL_RESPONSE,
    MOBILIZATION_ORDER,
    EQUIPMENT_ORDER,
    REQUISITION_TICKET,
    MATERIAL_VOUCHER,
    RATION_VOUCHER,
    REPAIR_VOUCHER
}
