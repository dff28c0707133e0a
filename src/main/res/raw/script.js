// Injected at page start into sections with tracking events: defines what the native side calls
// (FABuild.plugins.tracking_grow.addClickEventListener) and reports to the tracking_grow interface.
(function () {
    window.FABuild = window.FABuild || {};
    window.FABuild.plugins = window.FABuild.plugins || {};
    window.FABuild.plugins.tracking_grow = {
        addClickEventListener: function (selector, tagName) {
            document.addEventListener('click', function (event) {
                var target = event.target;
                if (target && target.closest && target.closest(selector)) {
                    tracking_grow.onClick(tagName);
                }
            }, true);
        }
    };
    if (document.readyState === 'loading') {
        document.addEventListener('DOMContentLoaded', function () {
            tracking_grow.onDOMContentLoaded();
        });
    } else {
        tracking_grow.onDOMContentLoaded();
    }
})();
