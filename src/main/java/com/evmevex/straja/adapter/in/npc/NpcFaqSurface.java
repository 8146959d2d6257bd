package com.evmevex.straja.adapter.in.npc;

import com.evmevex.straja.application.service.NpcContentCatalog;
import com.evmevex.straja.domain.model.NpcContentProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A role's FAQ from its content profile: the root lists the topics, a topic menu lists its
 * questions, an answer is the question's text. Target ids (after {@code "faq:"}) are
 * {@code root_<roleKey>}, {@code menu_<topic>_<roleKey>} and
 * {@code answer_<topic>_<question>_<roleKey>}; the origin of a target is its role key.
 */
public final class NpcFaqSurface {

    private NpcFaqSurface() {
    }

    /** A parsed FAQ target: kind "root", "menu" or "answer", the role key, topic and question. */
    public record Target(String kind, String origin, String topic, String question) {
    }

    /** What the FAQ is built from: the content catalog. */
    public record Context(NpcContentCatalog catalog) {
    }

    /** The FAQ root action id of a role. */
    public static String rootActionId(String roleKey) {
        return "faq:root_" + roleKey;
    }

    /** Parses the text after {@code "faq:"}; empty when it is no FAQ target. */
    public static Optional<Target> parseTarget(String text) {
        if (text == null) {
            return Optional.empty();
        }
        String[] parts = text.split("_", -1);
        for (String part : parts) {
            if (part.isBlank()) {
                return Optional.empty();
            }
        }
        return switch (parts[0]) {
            case "root" -> parts.length == 2
                    ? Optional.of(new Target("root", parts[1], "", "")) : Optional.empty();
            case "menu" -> parts.length == 3
                    ? Optional.of(new Target("menu", parts[2], parts[1], "")) : Optional.empty();
            case "answer" -> parts.length == 4
                    ? Optional.of(new Target("answer", parts[3], parts[1], parts[2])) : Optional.empty();
            default -> Optional.empty();
        };
    }

    /** Whether the target's role, topic and question exist in the catalog. */
    public static boolean targetAvailable(Target target, Context context) {
        if (target == null || context == null || context.catalog() == null) {
            return false;
        }
        NpcContentProfile profile = context.catalog().forRole(target.origin());
        if (profile == null || profile.faq().isEmpty()) {
            return false;
        }
        return switch (target.kind()) {
            case "root" -> true;
            case "menu" -> profile.topic(target.topic()) != null;
            case "answer" -> profile.topic(target.topic()) != null
                    && profile.topic(target.topic()).question(target.question()) != null;
            default -> false;
        };
    }

    /** The topics of the role's FAQ, one action per topic. */
    public static NpcPlayerSurface.RoleSurface root(String origin, Context context) {
        NpcContentProfile profile = profile(origin, context);
        List<NpcPlayerSurface.ChatAction> actions = new ArrayList<>();
        if (profile != null) {
            for (NpcContentProfile.Topic topic : profile.faq()) {
                actions.add(new NpcPlayerSurface.ChatAction(topic.label(),
                        "faq:menu_" + topic.id() + "_" + roleKey(origin)));
            }
        }
        return new NpcPlayerSurface.RoleSurface("Întrebări frecvente", "Alege o temă.", actions);
    }

    /** The questions of one topic, one action per question. */
    public static NpcPlayerSurface.RoleSurface menu(String origin, Context context, String topicId) {
        NpcContentProfile profile = profile(origin, context);
        NpcContentProfile.Topic topic = profile == null ? null : profile.topic(topicId);
        List<NpcPlayerSurface.ChatAction> actions = new ArrayList<>();
        if (topic != null) {
            for (NpcContentProfile.Question question : topic.questions()) {
                actions.add(new NpcPlayerSurface.ChatAction(question.question(),
                        "faq:answer_" + topic.id() + "_" + question.id() + "_" + roleKey(origin)));
            }
        }
        return new NpcPlayerSurface.RoleSurface(topic == null ? "Întrebări frecvente" : topic.label(),
                "Alege o întrebare.", actions);
    }

    /** The answer to a question, or "" when the question is gone. */
    public static String answer(String origin, String topicId, String questionId, Context context) {
        NpcContentProfile profile = profile(origin, context);
        NpcContentProfile.Topic topic = profile == null ? null : profile.topic(topicId);
        NpcContentProfile.Question question = topic == null ? null : topic.question(questionId);
        return question == null || question.answer() == null ? "" : question.answer();
    }

    /** The key that ends a role's FAQ ids: the role id itself. */
    public static String roleKey(String origin) {
        return origin == null ? "" : origin;
    }

    private static NpcContentProfile profile(String origin, Context context) {
        return context == null || context.catalog() == null ? null : context.catalog().forRole(origin);
    }
}
