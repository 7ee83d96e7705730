#version 150
// FXAA 3.x-style edge anti-aliasing of the tone mapped (LDR) image
uniform sampler2D color;
uniform vec2 inverseResolution;
in vec2 texCoords;
out vec4 fragColor;

const float SPAN_MAX = 8.0;
const float REDUCE_MUL = 1.0 / 8.0;
const float REDUCE_MIN = 1.0 / 128.0;

float luma(vec3 c) {
	return dot(c, vec3(0.299, 0.587, 0.114));
}

void main() {
	vec3 rgbM = texture(color, texCoords).rgb;
	float lumaNW = luma(texture(color, texCoords + vec2(-1.0, -1.0) * inverseResolution).rgb);
	float lumaNE = luma(texture(color, texCoords + vec2(1.0, -1.0) * inverseResolution).rgb);
	float lumaSW = luma(texture(color, texCoords + vec2(-1.0, 1.0) * inverseResolution).rgb);
	float lumaSE = luma(texture(color, texCoords + vec2(1.0, 1.0) * inverseResolution).rgb);
	float lumaM = luma(rgbM);
	float lumaMin = min(lumaM, min(min(lumaNW, lumaNE), min(lumaSW, lumaSE)));
	float lumaMax = max(lumaM, max(max(lumaNW, lumaNE), max(lumaSW, lumaSE)));

	// Blur direction along the edge
	vec2 dir = vec2(-((lumaNW + lumaNE) - (lumaSW + lumaSE)), (lumaNW + lumaSW) - (lumaNE + lumaSE));
	float dirReduce = max((lumaNW + lumaNE + lumaSW + lumaSE) * 0.25 * REDUCE_MUL, REDUCE_MIN);
	float rcpDirMin = 1.0 / (min(abs(dir.x), abs(dir.y)) + dirReduce);
	dir = clamp(dir * rcpDirMin, vec2(-SPAN_MAX), vec2(SPAN_MAX)) * inverseResolution;

	vec3 rgbA = 0.5 * (texture(color, texCoords + dir * (1.0 / 3.0 - 0.5)).rgb
			+ texture(color, texCoords + dir * (2.0 / 3.0 - 0.5)).rgb);
	vec3 rgbB = rgbA * 0.5 + 0.25 * (texture(color, texCoords - dir * 0.5).rgb
			+ texture(color, texCoords + dir * 0.5).rgb);
	float lumaB = luma(rgbB);
	fragColor = vec4((lumaB < lumaMin || lumaB > lumaMax) ? rgbA : rgbB, 1.0);
}
