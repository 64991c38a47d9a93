// Stand-in for brigadier's Suggestions: the sorted completions offered for one cursor position.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), List.of());
    private final StringRange range;
    private final List<Suggestion> suggestions;

    public Suggestions(StringRange range, List<Suggestion> suggestions) {
        this.range = range;
        this.suggestions = suggestions;
    }

    public StringRange getRange() { return range; }
    public List<Suggestion> getList() { return suggestions; }
    public boolean isEmpty() { return suggestions.isEmpty(); }

    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(EMPTY); }

    public static Suggestions merge(String command, Collection<Suggestions> inputs) {
        List<Suggestion> all = new ArrayList<>();
        for (Suggestions s : inputs) all.addAll(s.suggestions);
        return create(command, all);
    }

    // Duplicates (e.g. from merged trees) are dropped; the rest sorted by text.
    public static Suggestions create(String command, Collection<Suggestion> suggestions) {
        // The command text is not used: each suggestion keeps its own range, whereas brigadier
        // expands every suggestion to the combined range, filling the gap from the command.
        if (suggestions.isEmpty()) return EMPTY;
        StringRange range = null;
        for (Suggestion s : suggestions) {
            range = range == null ? s.getRange() : StringRange.encompassing(range, s.getRange());
        }
        List<Suggestion> sorted = new ArrayList<>(new LinkedHashSet<>(suggestions));
        sorted.sort(null);
        return new Suggestions(range, List.copyOf(sorted));
    }

    @Override
    public String toString() { return "Suggestions{" + range + ", " + suggestions + "}"; }
}
