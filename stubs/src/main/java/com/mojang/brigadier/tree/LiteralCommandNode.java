// Stand-in for brigadier's LiteralCommandNode: a node matched by one fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private static final DynamicCommandExceptionType EXPECTED =
            new DynamicCommandExceptionType(word -> () -> "Expected literal " + word);
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getLiteral() { return literal; }

    @Override
    public String getName() { return literal; }

    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> context) throws CommandSyntaxException {
        int length = literal.length();
        // The word must match whole: "sizes" is not the literal "size".
        if (reader.getRemaining().startsWith(literal) && (!reader.canRead(length + 1) || reader.peek(length) == ' ')) {
            // Brigadier also records this node and its range on the context builder here; this
            // stub only moves the cursor, so a matched literal leaves no node in the context.
            reader.setCursor(reader.getCursor() + length);
            return;
        }
        throw EXPECTED.createWithContext(reader, literal);
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        boolean matches = literal.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase());
        return matches ? builder.suggest(literal).buildFuture() : Suggestions.empty();
    }

    @Override
    public String toString() { return "<literal " + literal + ">"; }
}
