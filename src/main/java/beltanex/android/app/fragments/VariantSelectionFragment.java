/*
 * Lets the shopper pick a value for each product option, then finds the variant that has that
 * combination and adds it to the cart. onCreateView reads the arguments and fills chosenValues
 * from the first variant on sale. It then builds one radio row per option with addOptionRow, which
 * needs slot i of chosenValues filled first. Each click rewrites one slot and calls
 * showChosenVariant, which looks up the matching variant with chosenVariant and updates the price,
 * the sold-out notice and the add button. addToCart looks up the same variant again, so the button
 * always acts on what the screen shows.
 */
package beltanex.android.app.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import beltanex.android.app.R;
import beltanex.android.app.binding.ProductDetailsBinding;
import beltanex.android.app.helpers.AnalyticsLogger;
import beltanex.android.app.helpers.StoreHelper;
import ecommerce.privaza.shopify.common.CartService;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.cart.CartHelper;
import privaza.android.baselib.listeners.MessageCallback;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * The variant chooser a product card opens (arguments: "TAG" the ProductModel with its options,
 * the show-out-of-stock flag, optional "SOURCE PAGE"). Each option is a row of its values; the
 * variant with the chosen values gives the price, and add to cart puts it in the cart (the local
 * cart and the cart table) and tells the host screen (MessageCallback.onCartItemAction) with the
 * cart's answer (or hands the cart line to the callback set with setOnVariantChosen). A sold-out variant can't be added; with the flag off its values aren't offered.
 */
public class VariantSelectionFragment extends BaseBottomSheetFragment {
    /**
     * Set in onCreateView before anything else reads it; every view this sheet touches is reached
     * through it.
     */
    private ProductDetailsBinding binding;
    private ProductModel product;
    private boolean showOutOfStock = true;
    private String sourcePage = "";
    /**
     * One entry per product option, in option order. Matching against a variant is by position, so
     * slot i must line up with the variant's i-th option.
     */
    private final ArrayList<String> chosenValues = new ArrayList<>();
    private TaskCallback onVariantChosen;

    /** Who takes the chosen variant's cart line instead of this sheet putting it in the cart. */
    public void setOnVariantChosen(TaskCallback callback) {
        onVariantChosen = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ProductDetailsBinding.inflate(inflater, container, false);
        Bundle args = getArguments();
        if (args != null) {
            product = args.getParcelable("TAG");
            // The default of true means a missing argument offers every value, sold out or not.
            showOutOfStock = args.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
            sourcePage = args.getString("SOURCE PAGE", "");
        }
        // With no product or no variants there is nothing to choose, so the sheet closes. A view
        // is still returned because onCreateView must return one.
        if (product == null || product.getVariantList() == null || product.getVariantList().isEmpty()) {
            dismiss();
            return binding.getRoot();
        }
        // The title may hold HTML markup; a null title becomes empty text.
        binding.txtViewProductName.setText(Html.fromHtml(product.getTitle() == null ? "" : product.getTitle()));
        if (product.getImageInfo() != null && !TextUtils.isEmpty(product.getImageInfo().getSrc())) {
            StoreHelper.INSTANCE.loadImageWithProgress(requireContext(), binding.imgViewProductImage, product.getImageInfo().getSrc(),
                    binding.productGridItemImageProgressBar);
        } else {
            // With no image to load, the spinner is hidden rather than left turning.
            binding.productGridItemImageProgressBar.setVisibility(View.GONE);
        }
        Variant first = firstOffered();
        ArrayList<ProductOptions> options = product.getOptionList() == null ? new ArrayList<>() : product.getOptionList();
        for (int i = 0; i < options.size(); i++) {
            // Slot i starts as the first offered variant's i-th value, or "" when that variant has
            // fewer options. This runs before addOptionRow(i), which reads the slot to pre-check a
            // button. Example: options Size and Color with a first variant of M/Red give [M, Red],
            // so M and Red start checked.
            chosenValues.add(first.getOptionList() != null && first.getOptionList().size() > i ? first.getOptionList().get(i).getName() : "");
            addOptionRow(inflater, options.get(i), i);
        }
        binding.btnAddToCart.setOnClickListener(v -> addToCart());
        // Runs once so the price, stock notice and button match the starting choice before any
        // click.
        showChosenVariant();
        return binding.getRoot();
    }

    /** The first variant on sale, or the first of all when none is (or when sold-out ones are shown). */
    private Variant firstOffered() {
        for (Variant variant : product.getVariantList()) {
            // A variant with isQuantityCheck() true counts as sold out, just as showChosenVariant
            // and addToCart treat it.
            if (!variant.isQuantityCheck()) {
                return variant;
            }
        }
        // No variant is on sale, so the first one stands in; it will show as sold out.
        return product.getVariantList().get(0);
    }

    private void addOptionRow(LayoutInflater inflater, ProductOptions option, int index) {
        LinearLayout row = new LinearLayout(requireContext());
        row.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(requireContext());
        name.setText(option.getName());
        row.addView(name);
        RadioGroup values = new RadioGroup(requireContext());
        values.setOrientation(RadioGroup.HORIZONTAL);
        ArrayList<String> optionValues = option.getValues() == null ? new ArrayList<>() : option.getValues();
        for (String value : optionValues) {
            // With the flag off, a value is skipped when no on-sale variant carries it at this
            // option's position.
            if (!showOutOfStock && !isOffered(index, value)) {
                continue;
            }
            RadioButton button = new RadioButton(requireContext());
            // Each button needs its own id so the RadioGroup can keep exactly one checked per row.
            button.setId(View.generateViewId());
            button.setText(value);
            values.addView(button);
            if (value.equals(chosenValues.get(index))) {
                button.setChecked(true);
            }
            // A click changes only this option's slot and keeps the other picks. The new
            // combination may match no variant, and showChosenVariant then hides the price and
            // disables the button.
            button.setOnClickListener(v -> {
                AnalyticsLogger.log("VariantsChooser-option-" + option.getName() + "-" + value);
                chosenValues.set(index, value);
                showChosenVariant();
            });
        }
        row.addView(values);
        binding.fragmentProductOptionsLinearLayout.addView(row);
    }

    /** Whether some variant on sale has this value for the option. */
    private boolean isOffered(int index, String value) {
        for (Variant variant : product.getVariantList()) {
            // Only position index is compared, so other options are ignored. "Red" counts as
            // offered if any on-sale variant has Red there, whatever its size.
            if (!variant.isQuantityCheck() && variant.getOptionList() != null && variant.getOptionList().size() > index
                    && value.equals(variant.getOptionList().get(index).getName())) {
                return true;
            }
        }
        return false;
    }

    /** The variant whose option values are the chosen ones, or null when there is no such variant. */
    Variant chosenVariant() {
        for (Variant variant : product.getVariantList()) {
            ArrayList<ProductOptions> variantOptions = variant.getOptionList();
            // Variants with fewer option entries than chosen values are skipped, so the loop below
            // never reads past their list.
            if (variantOptions == null || variantOptions.size() < chosenValues.size()) {
                continue;
            }
            boolean same = true;
            for (int i = 0; i < chosenValues.size(); i++) {
                // The &= keeps same false once any slot differs. Example: chosen [M, Red] against
                // [M, Blue] ends false.
                same &= chosenValues.get(i).equals(variantOptions.get(i).getName());
            }
            if (same) {
                return variant;
            }
        }
        // Reached only when nothing matched. With no options, every variant must have had a null
        // option list, so the first variant is used; otherwise the combination has no variant.
        return chosenValues.isEmpty() ? product.getVariantList().get(0) : null;
    }

    private void showChosenVariant() {
        Variant variant = chosenVariant();
        // Shows the picks joined, for example "M / Red".
        binding.variantChooserVariantOption1.setText(TextUtils.join(" / ", chosenValues));
        // One flag drives both the sold-out notice and the button, so they can't disagree.
        boolean available = variant != null && !variant.isQuantityCheck();
        binding.layoutOutOfStock.setVisibility(available ? View.GONE : View.VISIBLE);
        binding.btnAddToCart.setEnabled(available);
        if (variant == null) {
            binding.linearLayoutPrice.setVisibility(View.GONE);
            return;
        }
        binding.linearLayoutPrice.setVisibility(View.VISIBLE);
        binding.txtPriceDiscounted.setText(appUtility.formatPrice(String.valueOf(variant.getPrice()), "product.price"));
        // The compare price shows only when it is higher. Original 50 and price 40 show both;
        // equal prices show only 40.
        if (variant.getOriginal_price() > variant.getPrice()) {
            binding.txtPriceMrp.setVisibility(View.VISIBLE);
            binding.txtPriceMrp.setText(appUtility.formatPrice(String.valueOf(variant.getOriginal_price()), "product.compare_at_price"));
        } else {
            binding.txtPriceMrp.setVisibility(View.GONE);
        }
    }

    private void addToCart() {
        Variant variant = chosenVariant();
        // This is checked again here even though the button is disabled in that state, because the
        // cart must never get a sold-out or missing variant.
        if (variant == null || variant.isQuantityCheck()) {
            showToast(getString(R.string.no_quantity));
            return;
        }
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        item.setQuantity(1);
        // The variant came from this same list, so indexOf finds its position.
        item.setVariantIndex(product.getVariantList().indexOf(variant));
        item.setVariant_id(variant.getVariants_Id());
        item.setSelling_plan_id("");
        item.setAvailableForSale(true);
        item.setAvailQuantity(-1);
        // With a callback set, the sheet closes and hands over the line, and neither cart is
        // touched.
        if (onVariantChosen != null) {
            dismiss();
            onVariantChosen.onTaskCompleted(item);
            return;
        }
        // The local cart is updated first, then the cart table. The table's answer goes to the
        // host under the add key together with the line and the source page.
        CartHelper.INSTANCE.addItem(LocalCart.getInstance(), item, false, preferences.getString("excluded_attributes", null));
        CartService cartService = new CartService(requireContext());
        String message = cartService.performDBOperation(item, R.string.add, item.getQuantity());
        Bundle result = new Bundle();
        result.putParcelable(getString(R.string.cart_item), item);
        result.putString(getString(R.string.add), message);
        result.putString("SOURCE PAGE", sourcePage);
        // Only a host that implements MessageCallback is told; the sheet closes either way.
        if (getActivity() instanceof MessageCallback) {
            ((MessageCallback) getActivity()).onCartItemAction(result);
        }
        dismiss();
    }
}
