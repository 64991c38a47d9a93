// Part of the host that stands in for the player at the game: each console line is one action, printed as it happens.
package host;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.village.WandererTradesEvent;

public class Console {
    private final Host host;
    private List<MerchantOffer> offers = List.of();

    public Console(Host host) {
        this.host = host;
    }

    /** Runs one line; false once the game should stop. A failing action prints its error and the console goes on. */
    public boolean run(String typed) {
        // Only a suggestion keeps its trailing space: it asks for what comes after the last word.
        String line = typed.trim();
        if (line.isEmpty()) return true;
        Trace.line("> " + line);
        int from = Trace.lines().size();
        String[] a = line.split(" ");
        try {
            switch (line.startsWith("/") ? "/" : a[0]) {
                case "/" -> command(line.substring(1));
                case "tick" -> {
                    host.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                    Trace.line(String.format("game time %d, player at %.2f %.2f %.2f in %s", host.player.level().getGameTime(),
                            host.player.getX(), host.player.getY(), host.player.getZ(), host.player.level().dimension().location()));
                }
                case "give" -> give(a);
                case "name" -> {
                    held().set(DataComponents.CUSTOM_NAME, Component.literal(line.substring(5)));
                    Trace.line("named " + held());
                }
                case "use" -> {
                    if (a.length == 1) useAir();
                    else useOn(pos(a, 1), a.length > 4 ? Direction.byName(a[4]) : Direction.UP, a.length > 5 ? Double.parseDouble(a[5]) : Double.NaN);
                }
                case "sneak" -> host.player.setShiftKeyDown(a[1].equals("on"));
                case "tp" -> {
                    ServerLevel level = a.length > 4 ? level(a[4]) : host.player.serverLevel();
                    host.player.teleportTo(level, Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]),
                            host.player.getYRot(), host.player.getXRot());
                }
                case "look" -> host.player.moveTo(host.player.getX(), host.player.getY(), host.player.getZ(),
                        Float.parseFloat(a[1]), Float.parseFloat(a[2]));
                case "gamemode" -> host.player.setGameMode(GameType.byName(a[1]));
                case "gamerule" -> host.server.getGameRules().getRule(GameRules.keys().get(a[1])).setFromString(a[2]);
                case "hit" -> hit(pos(a, 1));
                case "break" -> breakBlock(pos(a, 1));
                case "summon" -> summon(a);
                case "leash" -> {
                    Entity entity = host.player.level().getEntity(Integer.parseInt(a[1]));
                    if (entity instanceof Mob mob) mob.setLeashedTo(host.player, true);
                    Trace.line(entity instanceof Mob ? "leashed " + entity : "no mob with id " + a[1]);
                }
                case "kill" -> host.player.die(DamageSource.generic());
                case "craft" -> craft(Arrays.copyOfRange(a, 1, a.length));
                case "trades" -> trades(a);
                case "inv" -> inventory();
                case "block" -> block(pos(a, 1));
                case "tooltip" -> tooltip(a.length > 1 && a[1].equals("shift"));
                case "screen" -> Trace.line("screen: " + (host.mc.screen == null ? "none" : host.mc.screen.describe()));
                case "config" -> config();
                case "suggest" -> suggest(typed.stripLeading().substring("suggest ".length()));
                case "tab" -> tab(ResourceLocation.parse(a[1]));
                case "render" -> Render.run(host, a);
                case "frame" -> host.mc.gameRenderer.renderFrame(0.0F);
                case "click" -> Render.clickRight(host);
                case "gametest" -> GameTests.run(host);
                case "save" -> {
                    WorldStore.save(host);
                    Trace.line("saved the world");
                }
                case "restart" -> {
                    host.restart();
                    Trace.line("restarted the server");
                }
                case "stop" -> {
                    return false;
                }
                default -> Trace.line("unknown console line: " + a[0]);
            }
        } catch (RuntimeException e) {
            Trace.line("error: " + e);
        }
        host.flush();
        particles(from);
        return host.mc.isRunning();
    }

    /** The particles this line spawned, one line per type with its count, as they come in floods. */
    private static void particles(int from) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        List<String> lines = Trace.lines();
        for (String line : lines.subList(from, lines.size())) {
            if (line.startsWith("particle ")) counts.merge(line.split(" ")[1], 1, Integer::sum);
        }
        counts.forEach((type, n) -> Trace.line("[client] particles " + type + " " + n));
    }

    private void command(String text) {
        try {
            host.server.getCommands().getDispatcher().execute(text, new CommandSourceStack(host.server, host.player, 4));
        } catch (CommandSyntaxException e) {
            Trace.line("[chat, red] " + e.getMessage());
        }
    }

    /** suggest <command text>: what pressing Tab in chat offers at the end of the text. */
    private void suggest(String text) {
        var dispatcher = host.server.getCommands().getDispatcher();
        String command = text.startsWith("/") ? text.substring(1) : text;
        var parse = dispatcher.parse(command, new CommandSourceStack(host.server, host.player, 4));
        List<Suggestion> offered = dispatcher.getCompletionSuggestions(parse).join().getList();
        if (offered.isEmpty()) Trace.line("suggest: nothing");
        offered.forEach(suggestion -> Trace.line("suggest: " + suggestion.getText()));
    }

    /** tab <id>: a creative tab's title and its items in order, as the creative inventory shows them. */
    private static void tab(ResourceLocation id) {
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
        Trace.line("tab " + id + ": " + tab.getDisplayName().getString());
        for (ItemStack stack : tab.getDisplayItems()) Trace.line("tab item " + BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private ServerLevel level(String id) {
        return host.server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id)));
    }

    private ItemStack held() {
        return host.player.getMainHandItem();
    }

    /** give <item> [count] [<component>=<text>...]: the stack goes into the main hand. */
    private void give(String[] a) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(a[1]));
        int next = 2;
        int count = a.length > 2 && a[2].matches("\\d+") ? Integer.parseInt(a[next++]) : 1;
        ItemStack stack = new ItemStack(item, count);
        for (int i = next; i < a.length; i++) {
            String[] kv = a[i].split("=", 2);
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(kv[0]));
            setText(stack, type, kv[1]);
        }
        // Whatever was in hand moves to a free slot of the inventory, so it is not lost.
        ItemStack old = host.player.getMainHandItem();
        host.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        var items = host.player.getInventory().items;
        for (int i = 0; i < items.size() && !old.isEmpty(); i++) {
            if (i != host.player.getInventory().selected && items.get(i).isEmpty()) {
                items.set(i, old);
                old = ItemStack.EMPTY;
            }
        }
        host.player.drop(old, false);
        Trace.line("holding " + stack);
    }

    @SuppressWarnings("unchecked")
    private static <T> void setText(ItemStack stack, DataComponentType<T> type, String text) {
        if (type == DataComponents.CUSTOM_NAME) {
            stack.set((DataComponentType<Component>) type, Component.literal(text));
        } else {
            stack.set(type, type.codec().decode(text.matches("-?\\d+") && type.codec() == DataComponents.INT
                    ? IntTag.valueOf(Integer.parseInt(text)) : StringTag.valueOf(text)));
        }
    }

    /** A right click on a block, client then server: the block with the item, then without, then the item. */
    private void useOn(BlockPos pos, Direction face, double hitY) {
        Vec3 centre = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        Vec3 at = Double.isNaN(hitY) ? centre : new Vec3(centre.x, hitY, centre.z);
        BlockHitResult hit = new BlockHitResult(at, face, pos, false);
        InteractionResult client = useOn(host.mc.player, host.mc.level, hit);
        InteractionResult server = useOn(host.player, host.player.level(), hit);
        Trace.line("use: client " + client + ", server " + server);
        if (client == InteractionResult.PASS && server == InteractionResult.PASS) useAir();
    }

    public static InteractionResult useOn(Player player, Level level, BlockHitResult hit) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack stack = player.getItemInHand(hand);
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getItemInHand(InteractionHand.OFF_HAND).isEmpty();
        // The game's server side answers a spectator, or an item on cooldown, with PASS, and under
        // NeoForge it posts PlayerInteractEvent.RightClickBlock first; this host does none of
        // these, so every click reaches the block and then the item.
        if (!(player.isSecondaryUseActive() && holding)) {
            ItemInteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction()) return result.result();
            if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
                InteractionResult plain = state.useWithoutItem(level, player, hit);
                if (plain.consumesAction()) return plain;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult result = stack.useOn(new UseOnContext(player, hand, hit));
        if (player.hasInfiniteMaterials()) stack.setCount(count);
        return result;
    }

    /** A right click in the air with the held item, client then server. */
    private void useAir() {
        for (Player p : new Player[] {host.mc.player, host.player}) {
            // Unlike the game, which posts NeoForge's PlayerInteractEvent.RightClickItem and skips
            // an item on cooldown, this calls the item's use directly on both sides.
            InteractionResultHolder<ItemStack> result = p.getMainHandItem().use(p.level(), p, InteractionHand.MAIN_HAND);
            if (result.getObject() != p.getMainHandItem()) p.setItemInHand(InteractionHand.MAIN_HAND, result.getObject());
            Trace.line("use in the air (" + (p.level().isClientSide ? "client" : "server") + "): " + result.getResult());
        }
    }

    private void hit(BlockPos pos) {
        for (Player p : new Player[] {host.mc.player, host.player}) {
            var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(p, pos, Direction.UP,
                    PlayerInteractEvent.LeftClickBlock.Action.START));
            if (!event.isCanceled()) p.level().getBlockState(pos).attack(p.level(), pos, p);
        }
    }

    /** The player breaks the block; in survival it drops as the game drops it, and the player picks everything up. */
    private void breakBlock(BlockPos pos) {
        ServerLevel level = host.player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || !host.player.isCreative() && state.getDestroySpeed(level, pos) < 0) {
            Trace.line("cannot break " + state);
            return;
        }
        BlockEntity be = level.getBlockEntity(pos);
        // Under NeoForge the game posts BlockEvent.BreakEvent before breaking, and a listener can
        // cancel it; this host posts no such event.
        state.getBlock().playerWillDestroy(level, pos, state, host.player);
        // The game drops a block only when the held tool suits it, and it passes that tool on so
        // Silk Touch and Fortune count; here the drops are worked out with no tool, whatever is
        // held.
        List<ItemStack> drops = host.player.isCreative() ? List.of() : Block.getDrops(state, level, pos, be);
        level.removeBlock(pos, false);
        drops.forEach(stack -> Block.popResource(level, pos, stack));
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2.0))) {
            Trace.line("picked up " + item.getItem());
            host.player.getInventory().add(item.getItem());
            item.discard();
        }
        Trace.line("broke " + state);
    }

    private void summon(String[] a) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(a[1]));
        ServerLevel level = a.length > 5 ? level(a[5]) : host.player.serverLevel();
        Entity entity = type.spawn(level, pos(a, 2), MobSpawnType.COMMAND);
        Trace.line(entity == null ? "the " + a[1] + " did not join the world" : "summoned " + entity);
    }

    /** Nine grid cells, each an item id taken from the inventory when there (a fresh stack otherwise) or -. */
    private void craft(String[] cells) {
        List<ItemStack> grid = new ArrayList<>();
        List<ItemStack> taken = new ArrayList<>();
        for (String cell : cells) {
            if (cell.equals("-")) {
                grid.add(ItemStack.EMPTY);
                continue;
            }
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(cell));
            ItemStack found = ItemStack.EMPTY;
            for (int i = 0; i < host.player.getInventory().getContainerSize() && found.isEmpty(); i++) {
                ItemStack s = host.player.getInventory().getItem(i);
                if (s.is(item) && taken.stream().noneMatch(t -> t == s)) found = s;
            }
            taken.add(found);
            grid.add(found.isEmpty() ? new ItemStack(item) : found.copyWithCount(1));
        }
        CraftingInput input = CraftingInput.of(3, 3, grid);
        Optional<CraftingRecipe> recipe = host.server.getRecipeManager().getRecipeFor(input, host.player.level());
        ItemStack result = recipe.map(r -> r.assemble(input, host.server.registryAccess())).orElse(ItemStack.EMPTY);
        if (result.isEmpty()) {
            Trace.line("craft: no result");
            return;
        }
        NonNullList<ItemStack> remainders = recipe.get().getRemainingItems(input);
        taken.forEach(s -> s.shrink(1));
        host.player.getInventory().add(result.copy());
        remainders.forEach(r -> host.player.getInventory().add(r.copy()));
        Trace.line("craft: " + result + ", remainders " + remainders.stream().filter(r -> !r.isEmpty()).toList());
    }

    /** trades: the wandering trader's rare offers after WandererTradesEvent; trades <n> buys offer n. */
    private void trades(String[] a) {
        if (a.length > 1) {
            MerchantOffer offer = offers.get(Integer.parseInt(a[1]));
            ItemStack cost = offer.getCostA();
            if (!host.player.isCreative() && host.player.getInventory().countItem(cost.getItem()) < cost.getCount()) {
                Trace.line("not enough " + cost.getItem());
                return;
            }
            if (!host.player.isCreative()) {
                host.player.getInventory().clearOrCountMatchingItems(s -> s.is(cost.getItem()), cost.getCount(),
                        host.player.inventoryMenu.getCraftSlots());
            }
            host.player.setItemInHand(InteractionHand.MAIN_HAND, offer.getResult().copy());
            Trace.line("bought " + offer.getResult());
            return;
        }
        List<VillagerTrades.ItemListing> rare = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new WandererTradesEvent(new ArrayList<>(), rare));
        offers = new ArrayList<>();
        for (VillagerTrades.ItemListing listing : rare) {
            MerchantOffer offer = listing.getOffer(host.player, host.player.level().random);
            if (offer == null) continue;
            Trace.line("rare offer " + offers.size() + ": " + offer.getCostA() + " for " + offer.getResult()
                    + " " + offer.getResult().getComponentsPatch());
            offers.add(offer);
        }
    }

    private void inventory() {
        for (int i = 0; i < host.player.getInventory().getContainerSize(); i++) {
            ItemStack stack = host.player.getInventory().getItem(i);
            if (!stack.isEmpty()) Trace.line("slot " + i + ": " + stack + " " + stack.getComponentsPatch());
        }
        Trace.line("experience level " + host.player.experienceLevel);
    }

    private void block(BlockPos pos) {
        for (Level level : new Level[] {host.player.level(), host.mc.level}) {
            BlockEntity be = level.getBlockEntity(pos);
            Trace.line((level.isClientSide ? "client " : "server ") + level.getBlockState(pos)
                    + (be == null ? "" : " " + be.saveWithoutMetadata(level.registryAccess())));
        }
    }

    private void tooltip(boolean shift) {
        Screen.shiftDown = shift;
        for (Component line : host.mc.player.getMainHandItem().getTooltipLines(
                net.minecraft.world.item.Item.TooltipContext.of(host.mc.level), host.mc.player, TooltipFlag.NORMAL)) {
            Trace.line("tooltip: " + line.getString());
        }
        Screen.shiftDown = false;
    }

    private void config() {
        for (ModLoader.LoadedMod mod : host.loader.mods()) {
            mod.container().getCustomExtension(net.neoforged.neoforge.client.gui.IConfigScreenFactory.class)
                    .ifPresent(factory -> host.mc.setScreen(factory.createScreen(mod.container(), host.mc.screen)));
        }
    }
}
