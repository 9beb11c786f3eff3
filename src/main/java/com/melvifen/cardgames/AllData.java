/*
 * Read-only model of the games server's answer: a list of Game entries, each exposing its name,
 * link, thumb, type and packageName. Neither class has a setter or a constructor that fills a
 * field.
 */
package com.melvifen.cardgames;

import java.util.List;

/**
 * What the games server answers: {"results": [{name, link, thumb, type, packageName}, ...]}.
 */
public class AllData {

    private List<Game> results;

    /**
     * Hands back the stored list itself, not a copy.
     */
    public List<Game> getResults() {
        return results;
    }

    public static class Game {
        private String name;
        private String link;
        private String thumb;
        private String type;
        private String packageName;

        public String getName() {
            return name;
        }

        public String getLink() {
            return link;
        }

        public String getThumb() {
            return thumb;
        }

        public String getType() {
            return type;
        }

        public String getPackageName() {
            return packageName;
        }
    }
}
