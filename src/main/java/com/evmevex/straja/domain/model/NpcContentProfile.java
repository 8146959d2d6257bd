package com.evmevex.straja.domain.model;

import java.util.List;

/**
 * One bundled NPC content profile: the roles it serves, the desk's title and guidance, the actions
 * it offers (id and label) and a short FAQ of topics and questions. Topic and question ids hold no
 * underscore, since FAQ ids join them with underscores.
 */
public record NpcContentProfile(String id, List<String> roles, String title, String guidance,
                                List<Action> actions, List<Topic> faq) {

    public NpcContentProfile {
        id = id == null ? "" : id;
        roles = roles == null ? List.of() : List.copyOf(roles);
        title = title == null ? "" : title;
        guidance = guidance == null ? "" : guidance;
        actions = actions == null ? List.of() : List.copyOf(actions);
        faq = faq == null ? List.of() : List.copyOf(faq);
    }

    /** An action the role offers: the router's id and the button label. */
    public record Action(String id, String label) {
    }

    /** A FAQ topic and its questions. */
    public record Topic(String id, String label, List<Question> questions) {
        public Topic {
            questions = questions == null ? List.of() : List.copyOf(questions);
        }

        /** The question with this id, or null. */
        public Question question(String questionId) {
            for (Question question : questions) {
                if (question.id().equals(questionId)) {
                    return question;
                }
            }
            return null;
        }
    }

    /** One question with its answer. */
    public record Question(String id, String question, String answer) {
    }

    /** The topic with this id, or null. */
    public Topic topic(String topicId) {
        for (Topic topic : faq) {
            if (topic.id().equals(topicId)) {
                return topic;
            }
        }
        return null;
    }
}
