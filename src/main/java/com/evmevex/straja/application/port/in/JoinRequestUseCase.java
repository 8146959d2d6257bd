package com.evmevex.straja.application.port.in;

import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.JoinRequest;

import java.util.List;

/**
 * Requests are looked up by request id when reviewed, and by applicant UUID for the open one.
 */
public interface JoinRequestUseCase {
    JoinRequest submit(String applicantUuid, String applicantName, String note);
    List<JoinRequest> pending();
    JoinRequest find(String requestId);
    /** The applicant's open request. */
    JoinRequest findOpen(String applicantUuid);
    JoinRequest approve(String requestId, String reviewerUuid, long credits);
    JoinRequest reject(String requestId, String reviewerUuid, long refund, String reason);
    /** Deliver the outcome to the applicant. */
    void deliverOutcome(PlayerGateway recipient);
}
