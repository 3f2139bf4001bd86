/* WebFigure interface page: renders the figure at the size of its frame, again on resize. */
var webfigure = {
    url: function (img, width, height) {
        return "render?name=" + encodeURIComponent(img.getAttribute("data-name")) +
            "&scope=" + encodeURIComponent(img.getAttribute("data-scope")) +
            "&width=" + width + "&height=" + height +
            "&rotation=" + img.getAttribute("data-azimuth") +
            "&elevation=" + img.getAttribute("data-elevation");
    },
    show: function (img) {
        var draw = function () {
            var root = document.documentElement;
            img.src = webfigure.url(img, Math.max(1, window.innerWidth || root.clientWidth),
                Math.max(1, window.innerHeight || root.clientHeight));
        };
        draw();
        window.onresize = draw;
    }
};
