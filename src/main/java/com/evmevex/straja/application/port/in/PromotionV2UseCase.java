/*
 * Input port for promotion applications: players submit plain or petition applications for a
 * career grade, reviewers approve or reject them by id, and decisions are delivered to applicants.
 */
package com.evmevex.straja.application.port.in;

import com.evmevex.straja.application.port.out.PlayerGateway;
import com.evmevex.straja.domain.model.CareerGrade;
import com.evmevex.straja.domain.model.PromotionApplication;

import java.util.List;

public interface PromotionV2UseCase {
    PromotionApplication submit(String playerUuid, CareerGrade grade);
    PromotionApplication submitPetition(String playerUuid, CareerGrade grade, String petition);
    /**
     * Approval also takes the reviewer's clearance limit as a long.
     */
    PromotionApplication approve(String applicationId, String reviewerUuid, long clearanceLimit);
    PromotionApplication reject(String applicationId, String reviewerUuid, String reason);
    PromotionApplication find(String applicationId);
    /** All open petitions. */
    List<PromotionApplication> pendingPetitions();
    /** Deliver a decision to the applicant. */
    void deliverOutcome(PlayerGateway recipient);
}
