package unnamed;

/**
 * A SectionedAdapter that is its own section host and keeps the listener that SectionedAdapter.onClick
 * hands clicked body rows to.
 */
public abstract class ClickableSectionedAdapter<VH extends SectionedAdapter.SectionViewHolder>
        extends SectionedAdapter<VH> implements SectionedAdapter.SectionHost<VH>
{
    public interface OnItemClickListener {
    }

    public OnItemClickListener itemClickListener;
}
